package norvavel.netica;

/**
 * Logging for the development of Netica-J.
 */
public class Util
{
   /** When true, log() prints its messages. */
   public static boolean devel = false;

   /** Prints the message when devel is on. */
   public static void log(String message)
   {
      if (devel)
         System.out.println(message);
   }
} // class Util
