package norvavel.netica;

import java.io.IOException;

/**
 * This class contains and manipulates a set of cases, to be used to
 * augment or update a belief network.  Each case consists of a value
 * for a subset of the nodes of a node list, possibly along with
 * likelihoods for subsets of the node states.
 */
public class Caseset
{
   /**
    * The native caseset pointer. Zero means it has been deleted, and finalize sets it to zero.
    */
   long casesetPtr = 0;
   Environ parentEnv = null;
   Streamer myInStream = null; // to defend against streamer and this going out-of-scope

   /** Initializes an empty caseset, associated with the Default
    * Environment, so you must have a current Default Environment or
    * use an alternative constructor to specify which Environment to use.
    * @throws NeticaException If a problem occured within the Netica 
    *    C/C++ libraries, or if the Default Environment is invalid.
    */
   public Caseset () throws NeticaException
   {
      // The caseset is bound to whichever Environ is the default at construction time, and keeps
      // that Environ afterwards.
      this(null, Environ.getDefaultEnviron());
   }
   
   /** Initializes an empty caseset.
    * @param title  The descriptive title of the caseset
    * @param env    The Environ to be associated with this object.
    * @throws NeticaException If a problem occured within the Netica 
    *    C/C++ libraries, or if the Environment is invalid.
    */
   public Caseset (String title, Environ env) throws NeticaException
   {
      parentEnv = env;
      casesetPtr = NETICA.NewCaseset_cs(title, parentEnv.envPtr);
      parentEnv.testForError();
   }

   /** Wraps a native Netica object pointer in a compatible Java
    * object.  <p>
    * WARNING: this object will be automatically deleted when removed 
    * by garbage sweep.  This may destroy the native Netica object 
    * that was first associated with this created object.
    */
   Caseset (long casesetPtr, Environ env)
   {
      // This takes an existing native pointer without any native call or error check. finalize
      // will delete that native caseset.
      this.casesetPtr = casesetPtr;
      this.parentEnv = env;
   }
   
   /**
    * This adds cases from the Streamer 'fil'.
    * @param fil  The Streamer to read the cases from.
    * @param wt   The weight of the new cases.
    * @param cmdl The command line string.
    * @throws NeticaException
    */
   public void addCases(Streamer fil, double wt, String cmdl) 
   throws NeticaException
   {
      NETICA.AddFileToCaseset_cs(fil.streamPtr, casesetPtr, wt, cmdl);
      // Holding the Streamer here keeps it reachable for as long as this caseset exists. finalize
      // drops the reference.
      myInStream = fil;
      parentEnv.testForError();
   }
   
   /**  Adds cases for the nodes of nl from the given DatabaseManager
    * dbmgr.
    */
   public void addCases(DatabaseManager dbmgr, double weight, 
      NodeList nl, String limitNodeRanges, String filterConditions,
      String UDValues, String commandLine)
   throws NeticaException
   {
      NETICA.AddDBCasesToCaseset_cs(casesetPtr, dbmgr.dbmgrPtr, 
         weight, nl.getNodeListPtr(),
         limitNodeRanges, filterConditions, UDValues, commandLine);
      parentEnv.testForError();
   }

     /** Deletes this Caseset from memory.
    * @throws NeticaException If an error occurs within the internal 
    *    Netica code, including if accessed after being deleted.
    */
   public void finalize() throws NeticaException
   {
      // A zero pointer marks a caseset that has already been deleted. Deleting twice is an error,
      // except on Android.
      if (casesetPtr == 0)
      {
         if (Environ.isAndroid)
            return; // on Android a repeated finalize is tolerated silently
         throw new NeticaException(6005,
            "Caseset.finalize(): Object has already been deleted.");
      }
      
      NETICA.DeleteCaseset_cs(casesetPtr);
      parentEnv.testForError();
         
      // The pointer is zeroed only after the native delete reports no error, so a failed delete
      // leaves it in place.
      casesetPtr = 0;           
      myInStream = null;
   }
   
   public Environ getEnviron()
   {
      return parentEnv;
   }

   /**
    * Writes this Caseset into the indicated Streamer (such as an existing file). 
    */
   public void writeCases(
      Streamer out, 
      String options)
      throws NeticaException
   {
      NETICA.WriteCaseset_cs(casesetPtr, out.streamPtr, options);
      parentEnv.testForError();
      // When the Streamer wraps a Java OutputStream, the bytes the native side wrote are also
      // copied into that stream.
      if (out.outputStream != null)
      {
         byte[] b = NETICA.GetStreamContents_ns(out.streamPtr);
         System.out.println("[[[[[["+new String(b)+"]]]]]]]");
         parentEnv.testForError();
         try
         {
            out.outputStream.write(b);
         }
         catch (IOException ioe)
         {
            // An IOException is rethrown as a NeticaException, so callers see only one exception
            // type.
            throw new NeticaException("Streamer(OutputStream, Environ): "
               +"IOException writing OutputStream");
         }
      }
   }   
   
   /** Returns the long-packed lower-level native pointer.
    * This is to be used only by the Netica-J library, for native calls.  
    */
   long getCasesetPtr()
   {
      return casesetPtr;
   }   
   
} // class Caseset
