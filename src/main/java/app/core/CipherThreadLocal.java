/*
 * Gives each thread its own Cipher for "AES/ECB/NOPADDING" from CryptoFactory, since a Cipher
 * holds state; a GeneralSecurityException surfaces as IllegalStateException on that thread's first
 * get.
 */
package app.core;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

public final class CipherThreadLocal extends ThreadLocal {

   @Override
   public final Object initialValue() {
      try {
         return (Cipher) CryptoFactory.instance.createCipher("AES/ECB/NOPADDING");
      } catch (GeneralSecurityException e) {
         throw new IllegalStateException(e);
      }
   }
}
