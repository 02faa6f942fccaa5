/*
 * Empty interface that only extends EncryptContract, declaring no further methods.
 */
package com.quarinix.app.account;

public interface PasswordContract extends EncryptContract {
}
