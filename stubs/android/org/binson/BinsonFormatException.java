/*
 * Stand-in for the Binson library (org.binson), which no registry serves: written for this project
 * from the calls that com.assaabloy.stg makes. A value of the wrong type or shape.
 */
package org.binson;

public class BinsonFormatException extends RuntimeException {

    public BinsonFormatException(String message) {
        super(message);
    }
}
