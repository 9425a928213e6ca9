package norvavel.netica;

/**
 * A connection to a database, from which a Caseset can add cases.
 */
public class DatabaseManager
{
   long dbmgrPtr = 0;
   Environ parentEnv = null;

   /** Connects to the database of the connection string (such as a
    * JDBC URL), with the given options, in the given Environ.
    */
   public DatabaseManager(String connectString, String options, Environ env)
   throws NeticaException
   {
      parentEnv = env;
      dbmgrPtr = NETICA.NewDBManager_cs(connectString, options, parentEnv.envPtr);
      parentEnv.testForError();
   }

   /** Closes the connection and deletes this DatabaseManager.
    * @throws NeticaException If it has already been deleted.
    */
   public void finalize() throws NeticaException
   {
      if (dbmgrPtr == 0)
      {
         if (Environ.isAndroid)
            return;
         throw new NeticaException(6005,
            "DatabaseManager.finalize(): Object has already been deleted.");
      }
      NETICA.DeleteDBManager_cs(dbmgrPtr);
      parentEnv.testForError();
      dbmgrPtr = 0;
   }
} // class DatabaseManager
