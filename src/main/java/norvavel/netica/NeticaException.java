package norvavel.netica;

/**
 * An error reported by Netica-J or by the native library beneath it.
 */
public class NeticaException extends Exception
{
   int errorNumber = 0;

   /** An error raised on the Java side. */
   public NeticaException(String message)
   {
      super(message);
   }

   /** An error raised on the Java side, with its number. */
   public NeticaException(int errorNumber, String message)
   {
      super(message);
      this.errorNumber = errorNumber;
   }

   /** The pending error of the native library, read from the environment. */
   NeticaException(long envPtr, long error)
   {
      super(NETICA.ErrorMessage_ns(error));
      this.errorNumber = NETICA.ErrorNumber_ns(error);
   }
} // class NeticaException
