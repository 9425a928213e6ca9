package norvavel.netica;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Test helper: opens an Environ before each test and closes it after.
 */
public abstract class EnvironFixture
{
   protected Environ env;

   @BeforeEach
   void openEnviron() throws NeticaException
   {
      env = new Environ(null);
   }

   @AfterEach
   void closeEnviron() throws NeticaException
   {
      // This skips closing when the test has already finalized the environment itself.
      if (env.envPtr != 0)
         env.finalize();
   }
}
