// Stand-in for Cobblemon's ClientStorageManager.
package com.cobblemon.mod.common.client.storage;

public class ClientStorageManager {
    private ClientParty myParty = new ClientParty();

    public ClientParty getMyParty() { return myParty; }
}
