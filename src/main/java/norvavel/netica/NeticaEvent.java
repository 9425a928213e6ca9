package norvavel.netica;

/**
 * An event on a Net or Node, such as its deletion (kind 4), made by the
 * native library for the listeners of that object.
 */
public class NeticaEvent
{
   private Object object;
   private int kind;

   NeticaEvent(Object object, int kind)
   {
      this.object = object;
      this.kind = kind;
   }

   /** The kind of event; 4 is a deletion. */
   public int getKind()
   {
      return kind;
   }

   /** The Net or Node that the event happened to. */
   public Object getObject()
   {
      return object;
   }
} // class NeticaEvent
