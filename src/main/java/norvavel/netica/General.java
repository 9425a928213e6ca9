package norvavel.netica;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Common base of Net, Node and State, providing the operations that
 * are shared by them (names, titles, comments, labels, listeners and
 * user data).
 */
public abstract class General implements NeticaListener
{
   public static final int NAME_MAX = 30;
   /**
    * This is read once, at class load. Setting NETICAJ_NOCALLBACKS to any value turns it off.
    */
   public static boolean useCallbacks = 
      (System.getenv("NETICAJ_NOCALLBACKS") == null);
   
   static final int NO_TYPE = 0;
   static final int NET_TYPE = 1;
   static final int NODE_TYPE = 2;
   static final int STATE_TYPE = 3;

   /**
    * This is indexed by parentType, so its order must follow the *_TYPE values 0 to 3.
    */
   static final String[] typeName = new String[] { "noType", "Net", "Node", "State" };

   int parentType = NO_TYPE;
   Environ parentEnv = null;
   private User userObj = null;

   /**
   * The constuctor for General.  Determines whether this is a Net, Node
   * or State.
   * <p>
   * If the parentEnv is null, then the parent is assumed to be the
   * default environment
   */
   public General() throws NeticaException
   {
      // parentType drives the dispatch in every method below. An object that is none of the three
      // keeps NO_TYPE, for which getPtr returns 0.
      if (this instanceof Net)
         parentType = NET_TYPE;
      else if (this instanceof Node)
         parentType = NODE_TYPE;
      else if (this instanceof State)
         parentType = STATE_TYPE;

      // Field initializers have already run, so parentEnv is still null here. Every object
      // therefore starts bound to the current Default Environ.
      if (parentEnv == null)
         parentEnv = Environ.getDefaultEnviron();
   }

   long getPtr()
   throws NeticaException
   {
      switch (parentType)
      {
         case NET_TYPE: 
            return ((Net)this).netPtr;
         case NODE_TYPE: 
            return ((Node)this).nodePtr;
         case STATE_TYPE: // a state uses the pointer of its node
            return ((State)this).parent.nodePtr; 
      }
      return 0;
   }
   
   /** Asserts that all relevant Environment, Net, or Node objects have yet to
   * be removed from memory.
   * @throws NeticaException if any associated objects have already been
   * removed from memory
   */
   void assertIsViable()
   throws NeticaException
   {
      if ((parentEnv == null) || (parentEnv.envPtr == 0))
         throw new NeticaException(6005,
            "The Environ associated with this object has been closed and so"
            +" this object should no longer be used.");
      // A zero pointer means the native peer is gone. For a State, this tests its node's pointer.
      if (getPtr() == 0)
      {
         String s = typeName[parentType].toLowerCase();
         throw new NeticaException(6005,
            "Native "+s+" object no longer exists, so this "
            +typeName[parentType]+" should no longer be used.");
      }
   }

   private int getStateIndex()
   {
      return ((State)this).stateIndex;
   }

   //**************************************** Listener related *****************/

   /** Allows the specified listener to be notified of changes to this Net,
    * Node, or State.  If the listener is this object itself, it is
    * registered with the native library.
   * @param nl The listener that wishes to be notified of this object's events.
   * @see norvavel.netica.NeticaEvent
   * @see norvavel.netica.NeticaListener
   */   
   public void addListener(NeticaListener nl)
   throws NeticaException
   {
      // Other listeners are kept only in the Java table and are notified from eventOccurred. A
      // null listener fails in Hashtable.put with a NullPointerException.
      if (nl != this)
      {
         listeners.put(nl, nl);
      }
      else
      {
         // The object itself is registered natively instead. The returned handle is stored as a
         // Long under the object, so removeListener can pass it back.
         long storable = 0;
         switch (parentType)
         {
            case NET_TYPE:
               storable = NETICA.AddNetListener_bn(getPtr(), 0, nl, -1);
               break;
            case NODE_TYPE:
               storable = NETICA.AddNodeListener_bn(getPtr(), 0, nl, -1);
               break;
            case STATE_TYPE:
               throw new NeticaException("unsupported General feature for States");
         }
         parentEnv.testForError();
         listeners.put(nl, new Long(storable));
      }
   }

   /** The registered listeners; for this object itself the value is the
    * native handle returned on registration.
    */ 
   private Hashtable listeners = new Hashtable();

   public void eventOccurred(NeticaEvent event)
   {
    // Everything is wrapped so that no exception escapes to whatever delivered the event. Failures
    // are only printed.
    try {
      for (Enumeration en = listeners.elements(); en.hasMoreElements(); )
      {
         Object obj = en.nextElement();
         // The object itself is skipped, which avoids calling back into this method. Its table
         // entry holds a Long anyway.
         if ((!(obj == this)) && (obj instanceof NeticaListener))
           ((NeticaListener) obj).eventOccurred(event);
      }

      Util.log("*** "+typeName[parentType]+".eventOccurred() "
         +"was called with event.id = "+event.getKind());
      switch (event.getKind())
      {
         case 4 : // deletion event
            // States have no deletion handling here.
            switch (parentType) 
            {
               case NET_TYPE:
                  ((Net) this).onDeleteCallback(event);
                  break;
               case NODE_TYPE:
                  ((Node) this).onDeleteCallback(event);
                  break;
               case STATE_TYPE:
                  break;
            }
      }
    }
    catch (Exception e)
    {
       System.err.println("********************************************************* ");
       System.err.println("**  Netica-J Internal Error in "
          +"General.eventOccurred() ** ");
       System.err.println("**  Please inform ExampleSoft by e-mailing "
          +"help@examplesoft.example  ** ");
       System.err.println("**  this instanceof "+getClass().getName()+" ** ");
       System.err.println("**  typeName[parentType] = "+typeName[parentType]
          +" ** ");
       System.err.println("********************************************************* ");
       e.printStackTrace(); 
    }
   }

   //============================================ Get-related
      
   public String getComment()
   throws NeticaException
   {
      String s = null;
      switch (parentType)
      {
         case NET_TYPE:
            s = NETICA.GetNetComment_bn(getPtr());
            break;
         case NODE_TYPE:
            s = NETICA.GetNodeComment_bn(getPtr());
            break;
         case STATE_TYPE:
            s = NETICA.GetNodeStateComment_bn(getPtr(), getStateIndex());
            break;
      }
      parentEnv.testForError();
      return s;
   }
 
   public Environ getEnviron()
   throws NeticaException
   {
      parentEnv.testForError();
      return parentEnv;
   }

   String getIcon()
   throws NeticaException
   {
      String icon = null;
      switch (parentType)
      {
         case NET_TYPE:
            icon = NETICA.GetNetIcon_bn(getPtr());
            break;
         case NODE_TYPE:
            icon = NETICA.GetNodeIcon_bn(getPtr());
            break;
         case STATE_TYPE:
            throw new NeticaException("unsupported General feature for states");
      }
      parentEnv.testForError();
      return icon;
   }  

   /**
   * Gets the label of this item for the language "java".
   */
   public String getLabel()
   throws NeticaException
   {
      return getLabel("java");
   }

   /**
   * Gets a language-dependent version of this item's label.
   * Not supported for nets; for a state without a label, "s" followed
   * by its index is returned.
   */
   public String getLabel(String language)
   throws NeticaException
   {
      String[] label = null;
      int length;
      switch (parentType)
      {
         case NET_TYPE:
            throw new NeticaException("unsupported General feature for nets");
         case NODE_TYPE:
            label = new String[1];
            // This is a two-call pattern. The first call, with no buffer and length 0, returns the
            // length needed, and the second fills label[0].
            length = NETICA.GetNodeLabel_bn(getPtr(), null, 0, language);
            NETICA.GetNodeLabel_bn(getPtr(), label, length, language);
            break;
         case STATE_TYPE:
            label = new String[1];
            length = NETICA.GetNodeStateLabel_bn(
               getPtr(), getStateIndex(), null, 0, language);
            NETICA.GetNodeStateLabel_bn(
               getPtr(), getStateIndex(), label, length, language);
            // A missing or empty state label falls back to "s" plus the index, for example "s2"
            // for state 2. Native errors are still checked first.
            if ((label == null) || (label[0] == null) || (label[0].equals("")))
            {
               parentEnv.testForError();
               return "s"+getStateIndex();
            }
            break;
      }
      parentEnv.testForError();
      return label[0];
   }

   public String getName()
   throws NeticaException
   {
      String name = null;
      switch (parentType)
      {
         case NET_TYPE:
            name = NETICA.GetNetName_bn(getPtr());
            break;
         case NODE_TYPE:
            name = NETICA.GetNodeName_bn(getPtr());
            break;
         case STATE_TYPE:
            name = NETICA.GetNodeStateName_bn(getPtr(), getStateIndex());
            // An unnamed state gets the same "s" plus index fallback.
            if (name == null || name.equals(""))
               name = "s"+getStateIndex();
            break;
      }
      parentEnv.testForError();
      return name;
   }

   public String getTitle()
   throws NeticaException
   {
      String s = null;
      switch (parentType)
      {
         case NET_TYPE:
            s = NETICA.GetNetTitle_bn(getPtr());
            break;
         case NODE_TYPE:
            s = NETICA.GetNodeTitle_bn(getPtr());
            break;
         case STATE_TYPE:
            s = NETICA.GetNodeStateTitle_bn(getPtr(), getStateIndex());
            break;
      }
      parentEnv.testForError();
      return s;
   }

   public void removeListener(NeticaListener nl)
   throws NeticaException
   {
      if (parentType == STATE_TYPE)
      {
         throw new NeticaException("unsupported General feature for States");
      }
      else if (nl != this)
      {
         // Removing a listener that was never added is silently ignored.
         listeners.remove(nl);
      }
      else
      {
            // For the object itself, the handle stored by addListener is needed to undo the native
            // registration.
            Object o = listeners.get(nl);
            if (o == null)
               throw new NeticaException("The object supplied is not on "
                  +"record as a current listener; you must call addListener() "
                  +"with a NeticaListener object before calling "
                  +"removeListener() on the same object.");
            if (!(o instanceof Long))
               throw new NeticaException("Internal error in Netica-J."
                  +" Please inform ExampleSoft at devteam@examplesoft.example.");
            long ptr = ((Long) o).longValue();
            switch (parentType)
            {
               case NET_TYPE:
                  // This is the same native call as in addListener, but with the stored handle and
                  // 0 as the last argument instead of 0 and -1.
                  NETICA.AddNetListener_bn(getPtr(), ptr, nl, 0);
                  break;
               case NODE_TYPE: 
                  NETICA.AddNodeListener_bn(getPtr(), ptr, nl, 0);
                  break;
               case STATE_TYPE:
                  throw new NeticaException("unsupported General feature for States");
            }
      }
   }

   //============================================ Set-related
  
   public void setComment(String s)
   throws NeticaException
   {
      switch (parentType)
      {
         case NET_TYPE:
            NETICA.SetNetComment_bn(getPtr(), s);
            break;
         case NODE_TYPE:
            NETICA.SetNodeComment_bn(getPtr(), s);
            break;
         case STATE_TYPE:
            NETICA.SetNodeStateComment_bn(getPtr(), getStateIndex(), s);
            break;
      }
      parentEnv.testForError();
   }
 
   void setIcon(String icon)
   throws NeticaException
   {
      switch (parentType)
      {
         case NET_TYPE:
            NETICA.SetNetIcon_bn(getPtr(), icon);
            break;
         case NODE_TYPE:
            NETICA.SetNodeIcon_bn(getPtr(), icon);
            break;
         case STATE_TYPE:
            throw new NeticaException("unsupported General feature for states");
      }
      parentEnv.testForError();
   }

   public void setName(String s)
   throws NeticaException
   {
      switch (parentType)
      {
         case NET_TYPE:
            NETICA.SetNetName_bn(getPtr(), s);
            break;
         case NODE_TYPE:
            NETICA.SetNodeName_bn(getPtr(), s);
            break;
         case STATE_TYPE:
            NETICA.SetNodeStateName_bn(getPtr(), getStateIndex(), s);
            break;
      }
      parentEnv.testForError();
   }
   
   /**
   *  Sets the title string of this item.
   */
   public void setTitle(String s)
   throws NeticaException
   {
      switch (parentType)
      {
         case NET_TYPE:
            NETICA.SetNetTitle_bn(getPtr(), s);
            break;
         case NODE_TYPE:
            NETICA.SetNodeTitle_bn(getPtr(), s);
            break;
         case STATE_TYPE:
            NETICA.SetNodeStateTitle_bn(getPtr(), getStateIndex(), s);
            break;
      }
      parentEnv.testForError();
   }

   /** Returns the name of this NeticaObject.
   * @return The name as a String, or null on failure (probably because the
   * object has been deleted).
   */
   public String toString()
   {
      // Any failure, such as a deleted native object, gives null rather than an exception.
      try
      { 
         return getName(); 
      }
      catch (Exception e)
      { 
         return null; 
      }

   }

   /** Returns the User object which is allowed to have arbitrary user-defined
   * data associated with this Net or Node.  Not supported for States.
   * @see User
   */
  public User user()
   throws NeticaException
   {
      assertIsViable();
      if (parentType == STATE_TYPE)
         throw new NeticaException("State objects do not currently support"
            +" User objects.");
      // The User is created lazily and then reused, so repeated calls return the same object.
      if (userObj == null)
         userObj = new User(this);
      return userObj;
   }
} // class General
