package norvavel.netica;

/**
 * Stores the environment options and current state of Netica for use
 * by the other Netica objects.
 */
public class Environ 
{
   private static Environ defaultEnviron = null;
   
   /** Indicates that argument checking done at the complete (level 4) level. */
   public final static int COMPLETE_CHECK = 4;

   /** Do no argument checking (level 1). */
   public final static int NO_CHECK = 1;
   
   /* Indicates that argument setting is to be queried.  Package protected. */
   final static int QUERY_CHECK = -1;
   
   /** Indicates that argument checking done at the quick (level 2) level. */
   public final static int QUICK_CHECK = 2;
 
   /** Indicates that argument checking done at the regular (level 3) level. */
   public final static int REGULAR_CHECK = 3;

   /** The value for infinity in Netica-C. */
   public static double INFINITY = 0.0;
   
   /** The value for undefined-equivalent in Netica-C. */
   public static double UNDEF_DBL = 0.0;

   /** Character passed to query a character setting. */
   static final char QUERY_CHAR_ns = (char) 0xFFFF;

   /**
    * Zero means this Environ is closed. Every public operation checks this first through
    * testForValidEnvironment.
    */
   long envPtr;      
   
   final static int QUERY_ns = -1; // query result about a view-able setting.

   // Set when running on an Android VM; used to tolerate repeated
   // finalization of objects there.
   static boolean isAndroid = 
      (System.getProperty("java.vm.vendor").indexOf("Android") > 0);

   private static final String NORMAL_MESSAGE = "A-Okay";
   
   private int result = 0;
   private String mesg = NORMAL_MESSAGE;

   /**
    * Both are loaded by name in the public constructor. They bound what setNetClass and
    * setNodeClass accept, and they are the fallback when no override is set.
    */
   private Class norvavelNeticaNetClass;
   private Class norvavelNeticaNodeClass;

   private Class netClass;
   private Class nodeClass;

   /**
   * Initializes Netica (performing things that need to be done once
   * at the beginning of a program, and only one Environ can exist at once:).
   * This should never be called if your Netica.dll or Netica.so file
   * is for the Netica-C API: this is for Netica-J.
   *
   * @throws NeticaException if the DLL or .so is not for Netica-J
   * @throws NeticaException if the Default Environment has previously
   * been created, but not deleted.
   */
   public Environ (String licenseNum)
   throws NeticaException
   {
      // Only one live Environ is allowed, so a default whose native pointer is still nonzero
      // blocks construction. finalize zeroes envPtr without clearing defaultEnviron, which is what
      // lets a new Environ be built after the old one is closed.
      if ((defaultEnviron != null) && (defaultEnviron.envPtr != 0)) 
      {
         // A license string starting with _testFaultRecovery_ shares the existing native
         // environment instead. It runs test codes 0 through 19, prints each resulting error, and
         // returns without becoming the default.
         if ((licenseNum != null) 
            && (licenseNum.indexOf("_testFaultRecovery_") == 0))
         {
            envPtr = defaultEnviron.envPtr;
            for (int i = 0; i < 20; i++)
            {
               NETICA.TestFaultRecovery_ns(envPtr, i);
               try
               { 
                  testForError(); 
               }
               catch (NeticaException e)
               { 
                  System.out.println("_testFaultRecovery_: "+e.getMessage()); 
               }
            }
            return;
         }
         throw new NeticaException("An environment already exists that has"
            +" not been closed with Environ.finalize().  With the current"
            +" version of Netica, only one Environment can be active at"
            +" once.  Close the existing Environ before constructing"
            +" another.");
      }

      envPtr = NETICA.NewNeticaEnviron_bn(licenseNum);
      
      // This is set before init, so this instance is already the default while the library is
      // initialized and checked.
      defaultEnviron = this;
 
      init();
      // Only library version 520 (5.20) is accepted.
      if (getVersion() != 520)
         throw new NeticaException("Incorrect Netica library version.  Your"
            +" Netica.dll or Netica.so file is incorrect for this version of"
            +" Netica-J.");

      try
      {
         // The context class loader of the constructing thread is used. Any load failure is
         // reported as a NeticaException carrying the loader's message.
         norvavelNeticaNetClass = 
            Thread.currentThread().getContextClassLoader().
               loadClass("norvavel.netica.Net");
         norvavelNeticaNodeClass = 
            Thread.currentThread().getContextClassLoader().
               loadClass("norvavel.netica.Node");
      }
      catch (Exception e)
      { 
         throw new NeticaException(e.getMessage()); 
      } 

      Util.log("NETICA: created Environ.");
   }

   Environ()
   {
   }

   /** Initializes the native Netica library for this Environ and
    * returns the message it reports.
    */   
   String init()
   throws NeticaException
   {
      testForValidEnvironment();

      String[] mesg1 = new String[1];
      result = NETICA.InitNetica_bn(envPtr, mesg1);
      mesg = new String(mesg1[0]);

      // A negative result is fatal, and its message is logged, printed and thrown. A zero or
      // positive result is accepted, and its message is returned.
      if (result < 0) 
      {
         Util.log("Environ.init(): "+mesg);
         System.err.println("Environ.init(): "+mesg);
         throw new NeticaException(mesg);
      }

      // These statics hold 0.0 until the first init. They must be read before
      // assertEnumeratedTypesMatch, which passes them to the library for comparison.
      INFINITY = NETICA.GetInfinityDbl_ns();
      UNDEF_DBL = NETICA.GetUndefDbl_ns();
      NETICA.SetLanguage_ns(envPtr, "Java");
      testForError();
      
      assertEnumeratedTypesMatch();
 
      return mesg;
   }

   /**
    * Checks whether an error has been triggered inside the native library.
    * @throws NeticaException if an error was triggered.
    */
   void testForError()
   throws NeticaException
   {
      testForValidEnvironment();
      // The exception is built before the errors are cleared, while the error is still recorded
      // natively.
      long err = NETICA.GetError_ns(envPtr, 5, 0);
      if (err != 0)
      {
         NeticaException neticaErr = new NeticaException(envPtr, err);
         NETICA.ClearErrors_ns(envPtr, 6);
         throw neticaErr;
      }
   }

   /** 
   * Clears handled errors or warnings, depending on its argument.  
   */
   void clearErrors(int errs) 
   {
      if (envPtr==0)
         return; 
      
      try
      {
         NETICA.ClearErrors_ns(envPtr, errs);
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
   }

  /**
   * Sets (parallel processing) settings for running nets
   */
   public String controlConcurrency (String option, String setting)
   throws NeticaException
   {
      testForValidEnvironment();
      String ans = NETICA.ControlConcurrency_ns(envPtr, option,setting);
      testForError();
      return ans;
   }

    /** Shuts down this Environment and releases its native memory.
    * @throws NeticaException if this Environment has already been closed.
    */   
   public synchronized void finalize()
   throws NeticaException
   {
      // This throws if the Environ is already closed, so a second finalize fails rather than
      // returning quietly.
      testForValidEnvironment();
      if (envPtr == 0)
         return; // just in case
       
      String[] mesg1 = new String[1];
      result = NETICA.CloseNetica_bn(envPtr, mesg1);

      envPtr = 0;      
   }

   /** Returns the current (Normal_checks, Debug_Checks, etc) level of
   * argument checking.
   * @see #setArgumentChecking(int)
   */
   public int getArgumentChecking()
   throws NeticaException
   {
      testForValidEnvironment();
      // QUERY_CHECK asks for the current level without changing it.
      int args = NETICA.ArgumentChecking_ns(QUERY_CHECK, envPtr);
      testForError();
      return args;
   }
 
   /**
    * Returns the default character that separates fields in a case file.
    *
    * @see #setCaseFileDelimChar(char)
    */
   public char getCaseFileDelimChar()
   throws NeticaException
   {
      testForValidEnvironment();
      // The setter, called with QUERY_CHAR_ns, reports the current character without changing it.
      // getMissingDataChar uses the same pattern.
      char c = NETICA.SetCaseFileDelimChar_ns(QUERY_CHAR_ns, envPtr);
      testForError();
      return c;
   }

   /** Returns the Default Environment.
   */
   public static Environ getDefaultEnviron()
   {
      return defaultEnviron;
   }
   
   /**
   * Returns the current memory usage limit imposed by Netica.
   *
   * @see #setMemoryUsageLimit(double)
   */
   public double getMemoryUsageLimit()
   throws NeticaException
   {
      testForValidEnvironment();
      // Passing -1 queries the current limit instead of setting one.
      double lim = NETICA.LimitMemoryUsage_ns(-1, envPtr);
      testForError();
      return lim;
   }
   
   /**
    * Returns the default character representing missing values in a case file.
   * @see #setMissingDataChar(char)
   */
   public char getMissingDataChar()
   throws NeticaException
   {
      testForValidEnvironment();
      char c = NETICA.SetMissingDataChar_ns(QUERY_CHAR_ns, envPtr);
      testForError();
      return c;
   }  
   
   /** Returns the norvavel.netica.Net subclass to be instantiated when nets are
   * created.
   * @see #setNetClass
   */
   public Class getNetClass()
   {
      // This falls back to norvavel.netica.Net. That fallback is null for an Environ made with the
      // package constructor, which loads no classes.
      return (netClass != null) ? netClass : norvavelNeticaNetClass;
   }
   
   /** Returns the norvavel.netica.Node subclass to be instantiated when nodes
   * are created.
   * @see #setNodeClass
   */
  public Class getNodeClass() 
  {
      return (nodeClass != null) ? nodeClass : norvavelNeticaNodeClass;
   }
   
   /**
   * Returns the version number of the Netica library, such as 520 for 5.20.
   */
   public int getVersion()
   throws NeticaException
   {
      testForValidEnvironment();
      String[] mesg1 = new String[1];
      int version = NETICA.GetNeticaVersion_bn(envPtr, mesg1);
      testForError();
      return version;
   }

   /** Returns a String describing the version. */
   public String getVersionString()
   throws NeticaException
   {
      testForValidEnvironment();
      String[] mesg1 = new String[1];
      NETICA.GetNeticaVersion_bn(envPtr, mesg1);
      testForError();
      StringBuffer javaVersion = new StringBuffer();
      String dllVersion = mesg1[0];
      // This splices "Netica-J" into the native string. For example, with "X 5.20 Y Netica Z", i
      // is 2 and j is 9, giving "X " + "5.20" + " Y " + "Netica-J" + " Z".
      int i = dllVersion.indexOf("5.20");
      if (i > 0)
         javaVersion.append(dllVersion.substring(0, i));
      javaVersion.append("5.20");
      int j = dllVersion.indexOf("Netica");
      javaVersion.append(dllVersion.substring(i + 4, j));
      javaVersion.append("Netica-J");
      javaVersion.append(dllVersion.substring(j + 6));
      return javaVersion.toString();
   }

  /**
   * Sets the global argument checking level used by most Netica functions.
   * @param level One of the constants NO_CHECK, QUICK_CHECK, REGULAR_CHECK,
   * or COMPLETE_CHECK.
   * @see #getArgumentChecking
   */
   public void setArgumentChecking(int level)
   throws NeticaException
   {
      testForValidEnvironment();
      NETICA.ArgumentChecking_ns(level, envPtr);
      testForError();
   }
   
  /**
   * Sets the default character that separates fields in a case file.
   * @see #getCaseFileDelimChar
   */ 
   public void setCaseFileDelimChar(char delimChar)
   throws NeticaException
   {
      testForValidEnvironment();
      NETICA.SetCaseFileDelimChar_ns(delimChar, envPtr);
      testForError();
   }

  /**
  * Sets a limit on the memory usage.
   * @param bytes The limit in bytes.
   * @see #getMemoryUsageLimit
  */  
   public void setMemoryUsageLimit(double bytes)
   throws NeticaException
   {
      testForValidEnvironment();
      NETICA.LimitMemoryUsage_ns(bytes, envPtr);
      testForError();
   }
   
  /** 
  * Sets the default character representing missing values in a case file.
  */   
   public void setMissingDataChar(char mDC)
   throws NeticaException
   {
      testForValidEnvironment();
      NETICA.SetMissingDataChar_ns(mDC, envPtr);
      testForError();
   }
   
   /** Sets the norvavel.netica.Net subclass to be instantiated when nets are
   * created.
   * @see #getNetClass
   */
   public void setNetClass(Class cl)
   throws NeticaException
   {
      testForValidEnvironment();
      if (cl == null)
         throw new NeticaException(6002,
            "Net Class cannot be null");
      // Only norvavel.netica.Net or one of its subclasses is accepted. A rejected class leaves the
      // previous override in place.
      if (!norvavelNeticaNetClass.isAssignableFrom(cl))
         throw new NeticaException(6002,
            cl.getName()+" is not an extension of norvavel.netica.Net");
      this.netClass = cl;
   }
   
   /** Sets the norvavel.netica.Node subclass to be instantiated when nodes are
   * created.
   * @see #getNodeClass
   */
   public void setNodeClass(Class cl)
   throws NeticaException
   {
      testForValidEnvironment();
      if (cl == null)
         throw new NeticaException(6002, 
            "Node Class cannot be null");
      if (!norvavelNeticaNodeClass.isAssignableFrom(cl))
         throw new NeticaException(6002, 
            cl.getName()+" is not an extension of norvavel.netica.Node");
      this.nodeClass = cl;
   }
      
   /** Returns true if a subclass of norvavel.netica.Net overrides Net, false
   * otherwise.
   */
   boolean isNetClassOverridden()
   {
      return (netClass != null);
   }
   
   /** Returns true if a subclass of norvavel.netica.Node overrides Node, false
   * otherwise.
   */
   boolean isNodeClassOverridden()
   {
      return (nodeClass != null);
   }
   
   /** Same as {@link #getMemoryUsageLimit}.
   * @see #getMemoryUsageLimit()
   */
   public double getMaxMemoryUsage()
   throws NeticaException
   {
      return getMemoryUsageLimit();
   }

   /** Same as {@link #setMemoryUsageLimit}.
   * @see #setMemoryUsageLimit(double)
   */
   public void setMaxMemoryUsage(double bytes)
   throws NeticaException
   {
      setMemoryUsageLimit(bytes);
   }
      
   /**
   * Checks to see if this Environment has been Deleted. If so, then 
   * the native peer object no longer exists, and could lead to a fatal 
   * error in the Java Virtual Machine.
   * @throws NeticaException if the Environment is invalid.
   */
   private synchronized void testForValidEnvironment()
   throws NeticaException
   {
      if (envPtr == 0)
      {
         throw new NeticaException(6005, 
            "This environment has been closed down and can no longer be used.");
      }
   }
   
   /** Verifies that the constants and enumerated values used on the Java
   * side agree with those of the Netica DLL or .so.
   */
   private void assertEnumeratedTypesMatch() 
   throws NeticaException
   {
      // The literals are fixed values that the library compares against its own. The last argument
      // is 2*1 + 3*3 + 5*4 = 31 with the current Learner constants, so changing any of those
      // constants makes this check fail.
      int i = NETICA.enumeratedTypesMatch_javaApi(
         0x28, INFINITY, UNDEF_DBL, 0xffffffff, (char) 0xffff, 
         0xb8, 0x1c, 0x15d1, -0xb4, -0x25, -0x1cd, 0x0c2c,
         2 * Learner.COUNTING_LEARNING 
            + 3 * Learner.EM_LEARNING 
            + 5 * Learner.GRADIENT_DESCENT_LEARNING);
      // A nonzero result names the block that differed.
      if (i != 0)
         throw new NeticaException("JAVA-to-C Enumerated type mismatch "
            +"(Code Block "+i+").  Your Netica.dll or Netica.so file is "
            +"incorrect for this version of Netica-J.");
   }
} // class Environ
