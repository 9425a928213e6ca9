/*
 * Part of the pure-Java stand-in for the native Netica engine (see NETICA.java):
 * a file or memory stream, the stand-in's own net file format, and case files.
 */
package norvavel.netica;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A stream of the stand-in: a file on disk, or bytes in memory (those set
 * as its contents for reading, and those written to it).  A net is written
 * as a header line followed by the Java serialization of its NativeNet;
 * under a password, as another header line followed by the AES-GCM
 * encryption of that, with a key made from the password.
 */
class NativeStream
{
   static final String PLAIN = "Netica stand-in net 1\n", ENCRYPTED = "Netica stand-in encrypted net 1\n";

   String name;
   File file;
   byte[] in;
   ByteArrayOutputStream out = new ByteArrayOutputStream();
   int taken;
   String password;
   long nextCase;

   NativeStream(String name, File file)
   {
      this.name = name;
      this.file = file;
   }

   /** What was written to memory since the previous call. */
   byte[] take()
   {
      byte[] all = out.toByteArray();
      byte[] fresh = Arrays.copyOfRange(all, taken, all.length);
      taken = all.length;
      return fresh;
   }

   byte[] bytes()
   {
      try
      {
         if (file != null)
            return file.exists() ? Files.readAllBytes(file.toPath()) : new byte[0];
      }
      catch (IOException e)
      {
         return (byte[]) NETICA.fail(null, "Can't read file " + name + ": " + e.getMessage());
      }
      return (in != null) ? in : out.toByteArray();
   }

   String text()
   {
      byte[] b = bytes();
      return (b == null) ? null : new String(b, StandardCharsets.UTF_8);
   }

   /** Writes the bytes: to the file, replacing or appending to it, or to memory. */
   boolean write(byte[] b, boolean append)
   {
      if (file == null)
      {
         out.write(b, 0, b.length);
         return true;
      }
      try (FileOutputStream f = new FileOutputStream(file, append))
      {
         f.write(b);
         return true;
      }
      catch (IOException e)
      {
         NETICA.fail(null, "Can't write file " + name + ": " + e.getMessage());
         return false;
      }
   }

   static Cipher cipher(int mode, String password, byte[] iv) throws GeneralSecurityException
   {
      byte[] key = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
      Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
      c.init(mode, new SecretKeySpec(key, 0, 16, "AES"), new GCMParameterSpec(128, iv));
      return c;
   }

   boolean writeNet(NativeNet net)
   {
      try
      {
         ByteArrayOutputStream b = new ByteArrayOutputStream();
         ObjectOutputStream o = new ObjectOutputStream(b);
         o.writeObject(net);
         o.close();
         byte[] body = b.toByteArray();
         b = new ByteArrayOutputStream();
         if (password == null)
            b.write(PLAIN.getBytes(StandardCharsets.UTF_8));
         else
         {
            byte[] iv = new byte[12];
            new SecureRandom().nextBytes(iv);
            b.write(ENCRYPTED.getBytes(StandardCharsets.UTF_8));
            b.write(iv);
            body = cipher(Cipher.ENCRYPT_MODE, password, iv).doFinal(body);
         }
         b.write(body);
         return write(b.toByteArray(), false);
      }
      catch (IOException | GeneralSecurityException e)
      {
         NETICA.fail(null, "Can't write net " + net.name + ": " + e);
         return false;
      }
   }

   static boolean startsWith(byte[] b, String header)
   {
      byte[] h = header.getBytes(StandardCharsets.UTF_8);
      return b.length >= h.length && Arrays.equals(Arrays.copyOf(b, h.length), h);
   }

   NativeNet readNet()
   {
      byte[] b = bytes();
      if (b == null)
         return null;
      int skip = PLAIN.length();
      try
      {
         if (startsWith(b, ENCRYPTED))
         {
            if (password == null)
               return (NativeNet) NETICA.fail(null, "Stream " + name + " holds an encrypted net: it needs a password");
            skip = ENCRYPTED.length();
            byte[] iv = Arrays.copyOfRange(b, skip, skip + 12);
            b = cipher(Cipher.DECRYPT_MODE, password, iv).doFinal(b, skip + 12, b.length - skip - 12);
            skip = 0;
         }
         else if (!startsWith(b, PLAIN))
            return (NativeNet) NETICA.fail(null, "Stream " + name + " does not hold a net of the stand-in");
         ObjectInputStream o = new ObjectInputStream(new ByteArrayInputStream(b, skip, b.length - skip));
         o.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
            "norvavel.netica.NativeNet;norvavel.netica.NativeNode;java.base/*;!*"));
         return (NativeNet) o.readObject();
      }
      catch (GeneralSecurityException e)
      {
         return (NativeNet) NETICA.fail(null, "Wrong password for the net of stream " + name);
      }
      catch (IOException | ClassNotFoundException | ClassCastException e)
      {
         return (NativeNet) NETICA.fail(null, "Can't read a net from stream " + name + ": " + e);
      }
   }

   /** Appends the nodes' findings as a case, the header first when the
    * file is new; returns the case's position.
    */
   long writeCase(ArrayList nodes, long id, double freq)
   {
      String old = text();
      ArrayList cases = (old == null) ? null : NativeCases.parse(old);
      if (cases == null)
         return -1;
      String d = "" + NETICA.delimChar;
      StringBuffer line = new StringBuffer();
      if (old.trim().length() == 0)
      {
         ArrayList header = new ArrayList();
         if (id >= 0)
            header.add("IDnum");
         if (freq >= 0)
            header.add("NumCases");
         for (Object o : nodes)
            header.add(((NativeNode) o).name);
         line.append(String.join(d, header)).append('\n');
      }
      ArrayList fields = new ArrayList();
      if (id >= 0)
         fields.add("" + id);
      if (freq >= 0)
         fields.add("" + freq);
      for (Object o : nodes)
      {
         NativeNode n = (NativeNode) o;
         fields.add(!Double.isNaN(n.value) ? "" + n.value : (n.finding < 0) ? "" + NETICA.missingChar
            : n.continuous ? "" + n.stateValues()[n.finding]
            : (n.stateNames[n.finding].length() > 0) ? n.stateNames[n.finding] : "#" + n.finding);
      }
      line.append(String.join(d, fields)).append('\n');
      return write(line.toString().getBytes(StandardCharsets.UTF_8), true) ? cases.size() : -1;
   }
} // class NativeStream
