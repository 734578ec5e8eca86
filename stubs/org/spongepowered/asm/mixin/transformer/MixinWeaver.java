// Stand-in for the Mixin runtime's class transformer. Bytecode is not rewritten: instead a stand-in target method calls
// inject(...) at its head and tail, and this runs the @Inject handlers that the registered configs' mixins declare for
// that class, method and point, on one instance per mixin, after copying the target's fields named by @Shadow.
package org.spongepowered.asm.mixin.transformer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class MixinWeaver {
    private static final List<Object> mixins = new ArrayList<>();
    private static final Set<String> configs = new HashSet<>();

    private MixinWeaver() {}

    public static synchronized void addConfiguration(String configFile) {
        // A config name already added is skipped.
        if (!configs.add(configFile)) return;
        try (InputStream in = MixinWeaver.class.getClassLoader().getResourceAsStream(configFile)) {
            if (in == null) throw new IllegalStateException("Mixin config not found: " + configFile);
            JsonObject config = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            String pkg = config.get("package").getAsString();
            for (String side : new String[]{"mixins", "client"}) {
                if (!config.has(side)) continue;
                for (JsonElement name : config.getAsJsonArray(side)) {
                    Class<?> mixinClass = Class.forName(pkg + "." + name.getAsString());
                    var ctor = mixinClass.getDeclaredConstructor();
                    ctor.setAccessible(true);
                    // Each mixin class is constructed once, and that one instance serves every
                    // target object, whereas real Mixin merges the mixin into its target class and
                    // never instantiates it.
                    mixins.add(ctor.newInstance());
                }
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("Mixin config " + configFile + " could not be applied", e);
        }
    }

    /** Runs the handlers for target.method at "HEAD" or "TAIL"; the returned info says whether one cancelled the call. */
    public static CallbackInfo inject(Object target, String method, String at, Object... args) {
        Class<?> targetClass = target.getClass();
        CallbackInfo info = new CallbackInfo(method, true);
        for (Object mixin : List.copyOf(mixins)) {
            Mixin annotation = mixin.getClass().getAnnotation(Mixin.class);
            if (annotation == null || !appliesTo(annotation, targetClass)) continue;
            for (Method handler : mixin.getClass().getDeclaredMethods()) {
                Inject inject = handler.getAnnotation(Inject.class);
                if (inject == null || !matches(inject, method, at)) continue;
                // @Shadow fields are copied from the target before each handler, so a handler's
                // writes to them never reach the target, unlike real Mixin, where a shadow is the
                // target's own field.
                copyShadows(mixin, target);
                Object[] callArgs = Arrays.copyOf(args, args.length + 1);
                callArgs[args.length] = inject.cancellable() ? info : new CallbackInfo(method, false);
                try {
                    handler.setAccessible(true);
                    handler.invoke(mixin, callArgs);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
                } catch (IllegalAccessException | IllegalArgumentException e) {
                    throw new IllegalStateException("Bad handler " + handler, e);
                }
                if (info.isCancelled()) return info;
            }
        }
        return info;
    }

    private static boolean appliesTo(Mixin annotation, Class<?> targetClass) {
        for (Class<?> c = targetClass; c != null; c = c.getSuperclass()) {
            for (Class<?> value : annotation.value()) if (value == c) return true;
            for (String name : annotation.targets()) if (name.replace('/', '.').equals(c.getName())) return true;
        }
        return false;
    }

    private static boolean matches(Inject inject, String method, String at) {
        boolean atMatches = false;
        // RETURN counts only as TAIL here, while real Mixin runs a RETURN handler before each
        // return and TAIL only before the last one.
        for (At point : inject.at()) atMatches |= point.value().equals(at) || (at.equals("TAIL") && point.value().equals("RETURN"));
        if (!atMatches) return false;
        for (String name : inject.method()) {
            int paren = name.indexOf('(');
            // Only the name before any parenthesis is compared, so every overload with that name
            // matches, unlike real Mixin, which can tell them apart by descriptor.
            if ((paren < 0 ? name : name.substring(0, paren)).equals(method)) return true;
        }
        return false;
    }

    private static void copyShadows(Object mixin, Object target) {
        for (Field field : mixin.getClass().getDeclaredFields()) {
            if (!field.isAnnotationPresent(Shadow.class)) continue;
            try {
                Field source = findField(target.getClass(), field.getName());
                source.setAccessible(true);
                field.setAccessible(true);
                field.set(mixin, source.get(target));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Shadow field " + field.getName() + " not in " + target.getClass().getName(), e);
            }
        }
    }

    private static Field findField(Class<?> type, String name) throws NoSuchFieldException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }
}
