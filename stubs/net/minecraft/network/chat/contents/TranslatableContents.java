// Stand-in for Minecraft's TranslatableContents: a translation key with its arguments, resolved through Language.
package net.minecraft.network.chat.contents;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.FormattedText;

public final class TranslatableContents implements ComponentContents {
    private final String key;
    private final Object[] args;

    public TranslatableContents(String key, Object[] args) {
        this.key = key;
        this.args = args == null ? new Object[0] : args;
    }

    public String getKey() { return key; }

    public Object[] getArgs() { return args; }

    @Override
    public String resolve() {
        String template = Language.getInstance().getOrDefault(key, key);
        Object[] plain = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            // Arguments are flattened to plain strings here, so their styles are lost, unlike the
            // game, which keeps component arguments as styled parts.
            plain[i] = args[i] instanceof FormattedText text ? text.getString() : String.valueOf(args[i]);
        }
        try {
            return String.format(template, plain);
        } catch (Exception e) {
            return template;
        }
    }
}
