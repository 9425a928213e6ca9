package norvavel.netica;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Provides user data fields in a Net, Node or State.  "user data
 * fields" are an array of string data associated with Net or Nodes.
 * They provide one way for users to store data with the Net or Node
 * that can later be retrieved by a program instead of people.
 */
public class User {
    /**
     * Copied from the parent once; it decides which native Net or Node call every field operation
     * uses.
     */
    private int  parentType;
    private General parent;
    /*
     * Object reference data for the User.  May not be preserved in
     * files.
     */
    private Object referenceObj;


    /**
     * Constructs a User for the parent.  The parent can be a Net (in
     * which case the User provides user data fields for the Net), a
     * Node (in which case the User provides user data fields for the Node)
     * or a State (in which case the User provides a place to put an
     * arbitrary "reference object" with the State).
    */
    User(General parent) throws NeticaException {
    	this.parent = parent;
    	this.parentType = parent.parentType;
    	parent.assertIsViable();	    // check that parent is OK.
    }

    /**
     * Return parent's ptr.
     */
    private long getPtr() throws NeticaException {
        return this.parent.getPtr();
    }

    private int getStateIndex() {
	return ((State)parent).stateIndex;
    }

    /**
     * Returns the User's value of the user data field with this name,
     * or null if this parent does not have this user data field.
     * @see User.setBytes()
     */
    public byte[] getBytes(java.lang.String name)
	throws NeticaException {
	// One-element out-parameter filled by the native call; -1 means the field does not exist.
	int[] error = new int[1];
	byte[] answerBytes = null;

	switch (parentType) {
	case General.NET_TYPE:
	    answerBytes =
		NETICA.GetNetUserField_bn(getPtr(),name,error,0);
	    break;
	case General.NODE_TYPE:
	    answerBytes =
		NETICA.GetNodeUserField_bn(getPtr(),name, error,0);
	    break;
	case General.STATE_TYPE:
	    throw new NeticaException("unsupported User feature for states");
	}
	// Native errors are raised as exceptions before the -1 absence check is made.
	this.parent.parentEnv.testForError();
	if (error[0] == -1) return null;
	return answerBytes;
    }


    public double getNumber(java.lang.String name)
	throws NeticaException, IOException {
	String val = this.getString(name);
	// A missing field gives Environ.UNDEF_DBL rather than an exception; text that is not a number
	// makes parseDouble throw NumberFormatException.
	if (val == null) return Environ.UNDEF_DBL;
	return Double.parseDouble(val);
    }


    /**
     * Returns the name of the user data field at this index,
     * or null if this parent does not have such a user data field.
     */
    public String getNthFieldName(int which)
	throws NeticaException	{
	String[] nameString = new String[1];
	int[] error = new int[1];

	switch (parentType) {
	case General.NET_TYPE:
	    NETICA.GetNetNthUserField_bn(getPtr(),which,nameString,null,error,0);
	    break;
	case General.NODE_TYPE:
	    NETICA.GetNodeNthUserField_bn(getPtr(),which, nameString,null,error,0);
	    break;
	case General.STATE_TYPE:
	    throw new NeticaException("unsupported User feature for states");
	}
	this.parent.parentEnv.testForError(); // check for error
	if (error[0] == -1) return null;
	return nameString[0];
    }

    /**
     * Returns the user's object or null.  Reads in the java.lang.Serialized file
     * written by setObject() and returns the object.  Returns null if
     * no user data field.  Only classes of the java.base module are read,
     * unless a JVM-wide serial filter (jdk.serialFilter) is set, which then
     * decides.
     */

    public Object getObject(java.lang.String name) throws NeticaException {

	byte[] userFieldBytes = this.getBytes(name);
	if (userFieldBytes == null) return null;
        ByteArrayInputStream bais = new ByteArrayInputStream(userFieldBytes);
        ObjectInputStream  ois;
        try {
	    ois = new ObjectInputStream(bais);
	    if (ObjectInputFilter.Config.getSerialFilter() == null)
		ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.base/*;!*"));
	    return  ois.readObject();
        }
	catch (InvalidClassException e) {
	    throw new NeticaException("User.getField: InvalidClassException reading ObjectInputStream");
	}
	catch (java.io.IOException e) {
	    // probably not an serialized object. Make it a UTF-8 string then...
	    try {
		return new String(userFieldBytes, "UTF-8");
	    } catch (Exception unrecoverableExcep) {
	     throw new NeticaException("User.getField: IOException reading ObjectInputStream");
	    }
 	}
	catch (ClassNotFoundException e) {
	    throw new NeticaException("User.getField: ClassNotFoundException reading ObjectInputStream");
	}
    }

    /**
     * Returns the arbitrary object reference assigned by setReference().
     * If no reference object ever assigned, then returns null.
     * @see User.setReference()
     */
    public Object getReference()
	throws NeticaException {
	return referenceObj;
    }

    /**
     * Returns the User's value of the user data field with this name,
     * or null if this parent does not have this user data field.
     * @see User.setString()
     */
    public String getString(java.lang.String name) throws NeticaException	{
	byte[] bytes = this.getBytes(name);
	if (bytes  == null) return null;
	try {
	    return  new String(bytes, "UTF-8");
	} catch (Exception e) {
	    throw new NeticaException("Internal systems error in getString(); please e-mail this message to support@vendor.example. Thank you");
	}
    }

    /**
     * Removes the user data field with this name by setting it to null.
     */
    public void removeField(java.lang.String name) throws NeticaException {
    	this.setBytes(name,null);
    }


    /**
     * Sets this parent's user data field with the given name to have this
     * value.
     */
    public void setBytes(String name,byte[] fieldValue)
	throws NeticaException {

	// State parents support only setReference and getReference; every named-field operation throws
	// for them.
	if (this.parentType == General.STATE_TYPE) {
	    throw new NeticaException("unsupported User feature for States");
	} else {
	    // A null value is passed with length 0, which removes the field, as removeField relies on.
	    int length = 0;
	    if (fieldValue != null) length = fieldValue.length;
	    switch (this.parentType) {
	    case General.NET_TYPE:
		NETICA.SetNetUserField_bn(getPtr(),name,fieldValue,length, 0);
		break;
	    case General.NODE_TYPE:
		NETICA.SetNodeUserField_bn(getPtr(),name,fieldValue, length,0);
		break;
	    }
	    this.parent.parentEnv.testForError();
	}
    }

    /**
     * Sets this parent's user data field with the given name to have this
     * number, by setting the string representation of the number to the
     * value.
     */
    public void setNumber(java.lang.String name, double number)
	throws NeticaException, IOException  {
	// ""+number uses Double.toString, so 2.5 is stored as "2.5", which getNumber parses back to
	// the same double.
	this.setString(name,""+number);
    }

    /**
     * Sets this parent's user data field with the given name to have this
     * object.  The object is first serialized to a byte array, then
     * the byte array is written as the value of the field.
     */
    public void setObject(String name, Serializable fieldValue)
	throws NeticaException {
	// Null clears the field, the same as removeField.
	if (fieldValue == null) {
	    this.setBytes(name,null);
	} else {
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    ObjectOutputStream  oos;
	    try {
		oos = new ObjectOutputStream(baos);
		oos.writeObject(fieldValue);
	    }
	    catch( java.io.IOException e) {
		throw new NeticaException("User.setObject: IOException serializing fieldValue.");
	    }
	    // The stored bytes start with the Java serialization header, which is how getObject tells
	    // them apart from plain strings.
	    this.setBytes(name,baos.toByteArray());
	}
    }

    /**
     * Sets this State's arbitrary object to have this value.  This can be
     * used for any arbitrary handle you want to pass with a State.
     */
    public void setReference(Object fieldValue)
	throws NeticaException {
	// Held only in this Java object and never passed to a native call.
	this.referenceObj = fieldValue;
    }

    /**
     * Sets this parent's user data field with the given name to have this
     * string.
     */
    public void setString(java.lang.String name, java.lang.String fieldValue)
	throws NeticaException	{
	if (fieldValue == null) {
	    this.setBytes(name,null);
	} else {
	    byte[] bytes = null;
	    try {
		bytes = fieldValue.getBytes("UTF-8");
	    } catch (Exception e) {
		throw new NeticaException("Internal systems error in setString(); please e-mail this message to support@vendor.example. Thank you");
	    }
	    this.setBytes(name,bytes);
	}
    }
}
