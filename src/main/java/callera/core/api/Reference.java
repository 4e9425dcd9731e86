package callera.core.api;

import callera.sw.util.debug.Debug;

/**
 * Designed to mimic pointers but without having to deal with pointers.
 * All other classes are designed to save/load by referencing these
 * instead of using general hash patterns. This is to facilitate a
 * fluid communication between all the basic types in the project
 * and allow access to them via communication tools.
 */

public final class Reference {
	// Members
	private int ID;

	// Static fields
	public static Reference createReference(int ID) {
		return new Reference(ID);
	}

	public static Reference createReference(String s) {
		// An empty string and the literal "No Sound" both become the null reference, and no
		// warning is logged for them.
		if (s.length() != 0 && !s.equals("No Sound")) {
			try {
				return new Reference(Integer.parseInt(s));
			} catch (Exception e) {
				e.printStackTrace();
				Debug.error("WARNING: Could not parse reference. Defaulting to null/no reference: " + s);
				return Reference.getNullReference();
			}
		} else {
			return Reference.getNullReference();
		}
	}

	public static Reference getNullReference() {
		// Each call returns a new instance, so test with isNull rather than ==.
		return new Reference(-1);
	}

	// =========================================================
	// Classy Stuff
	// =========================================================

	// Private Constructor
	private Reference(int ID) {
		this.ID = ID;
	}

	// Retrieving ID
	public int getID() {
		return ID;
	}

	// Setters
	public void setID(int ID) {
		// The ID can be changed in place, so copy() a reference before changing it if others hold
		// it.
		this.ID = ID;
	}

	public boolean isNull() {
		return ID == -1;
	}

	// Assistant Methods
	public boolean equals(Reference r) {
		// This overloads equals rather than overriding equals(Object), so collections still
		// compare by identity. r must be non-null.
		return r.ID == ID;
	}
	
	public Reference copy() {
		return new Reference(ID);
	}
	
	public String toString() {
		return ID + "";
	}
}
