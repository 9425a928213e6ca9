/*
 * Wraps a native random number generator created in the constructor from a seed, an options string
 * and the environment's native pointer. randGenPtr holds that handle. generateRandomNumbers and
 * getState throw code 6005 once the handle is zero. After each native call, parentEnv.testForError
 * turns native failures into NeticaException. finalize releases the native generator unless
 * isPrivate is set.
 */
package norvavel.netica;

public class RandomGenerator{

	long randGenPtr;
	
	Environ parentEnv;
	String seed;
	String options;
	/**
	 * When true, finalize returns at once and leaves the native generator undeleted.
	 */
	boolean isPrivate=false;
	
	public RandomGenerator(String seed, Environ env, String options)
	throws NeticaException {
		
		this.seed    = seed;
		parentEnv = env;
		this.options = options;
		randGenPtr = NETICA.NewRandomGenerator_ns (this.seed, parentEnv.envPtr
				, this.options);
		parentEnv.testForError();
		
	}	
		
	

	public void finalize()
	throws NeticaException{
		if(isPrivate)
		   return;
		// A second finalize on a zeroed handle throws 6005, except on Android, where it returns
		// quietly.
		if(randGenPtr==0){
			if(Environ.isAndroid)
			  return;
			throw new NeticaException(
		                     6005,
		                     "RandomGenerator.finalize(): Object has already been deleted."
		                    );
		}
		NETICA.DeleteRandomGen_ns (randGenPtr);
		parentEnv.testForError ();
		// Zeroing the handle makes later calls throw instead of reaching the deleted native
		// object.
		randGenPtr=0;
	}
	
	public double	 generateRandomNumbers(double[] numbers, int numRandoms, String distribution)
	throws NeticaException{
		
		if(randGenPtr==0)
			throw new NeticaException(
		                     6005,
		                     "RandomGenerator.finalize(): Object has already been deleted."
		                    );
		
		double mean = NETICA.GenerateRandomNumbers_ns(randGenPtr, numbers, numRandoms, distribution);
		parentEnv.testForError ();
		return mean;
	}

	/**
	 * Get the parent Environ object.
	 * @return the Environ object.
	 */
    public Environ getEnviron() 
    {
    	return parentEnv;
    }

	public String	getState(String attribute)
	throws NeticaException{
		  
		if(randGenPtr==0)
			throw new NeticaException(
		                     6005,
		                     "RandomGenerator.finalize(): Object has already been deleted."
		                    );

		String result=NETICA.GetRandomGenState_ns (randGenPtr, attribute);
		
		
		parentEnv.testForError();
		
		return result;  
	}
}
