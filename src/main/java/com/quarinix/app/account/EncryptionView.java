/*
 * Empty interface that only extends EncryptContract, adding no methods of its own.
 */
package com.quarinix.app.account;

public interface EncryptionView extends EncryptContract {
}
