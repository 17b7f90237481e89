/*
 * Immutable pair of an object name and a conversation name used as a value key: equality and hash
 * code use both names, and toString joins them with a slash.
 */
package com.assaabloy.stg.aadcp.thingrpc.common;

/**
 * Conversation id, made of an object name and a conversation name. The string
 * representation is 'objectName/conversationName'.
 */
public final class ConId {

  private final String objectName;
  private final String conversationName;

  public ConId( final String objectName, final String conversationName) {
  	this.objectName = objectName;
  	this.conversationName = conversationName;
  }
  
  public String objectName() {
  	return objectName;
  }
  
  public String conversationName() {
  	return conversationName;
  }

	@Override
	public String toString() {
		return objectName + "/" + conversationName;
	}
	
	@Override
	public boolean equals( Object o ) {
		if( o == this ) {
			return true;
		} else if( o == null ) {
			return false;
		} else if( !(o instanceof ConId) ) {
			return false;
		} else {
			ConId c = (ConId) o;
			// Both names must be non-null, because equals and hashCode call methods on them.
			return objectName.equals(c.objectName) && conversationName.equals(c.conversationName); 
		}
	}
	
	@Override
	public int hashCode() {
		// Order matters: ConId("a","b") hashes to 97 + 17*98 = 1763, while ConId("b","a") gives 98
		// + 17*97 = 1747.
		return objectName.hashCode() + 17*conversationName.hashCode();
	}

}
