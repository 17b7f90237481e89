package com.assaabloy.stg.aadcp.thingrpc.common;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Informative String is a language tagged string for multi language support.
 * It is possible to access the string without specifying the language, which
 * returns the first added value. Language tags are not validated.
 */
public class IString implements ThingRpcSerializable {

    /**
     * Both arrays have the same length; index i pairs a language with its value.
     */
    private final String[] langArray;
    private final String[] valueArray;

    /**
     * Copies the inputs, so later changes to the caller's arrays have no effect; null arrays throw
     * NullPointerException.
     */
    IString(String[] langArray, String[] valueArray) {
        this.langArray = Arrays.copyOf(langArray, langArray.length);
        this.valueArray = Arrays.copyOf(valueArray, valueArray.length);
    }

    public String[] getLanguages() {
        return langArray.clone();
    }

    public String[] getValues() {
        return valueArray.clone();
    }

    public String get( final String lang ) {
        if( lang == null ) {
            throw new IllegalArgumentException( "lang == null not allowed" );
        }
        int idx = indexOf(lang);
        // An unknown language falls back to the first value. For example, get("de") on {en, sv}
        // returns the en value.
        if( idx == -1 ) {
            idx = 0;
        }
        return valueArray[idx];
    }

    /**
     * build() rejects an empty builder, so index 0 exists for instances built that way; toString
     * relies on this.
     */
    public String get() {
        return valueArray[0];
    }

    /**
     * Example: {en:"Hi", sv:"Hej"} gives ["en","Hi","sv","Hej"], the form CBORSerializer writes.
     */
    public String[] asArray() {
        final String[] infoString = new String[langArray.length * 2];
        for ( int i = 0; i < langArray.length; i++ ) {
            infoString[i * 2] = langArray[i]; // lang
            infoString[i * 2 + 1] = valueArray[i]; // value
        }
        return infoString;
    }

    @Override
    public String toString() {
        return get();
    }

	@Override
	public boolean equals( Object o ) {
		if( this == o ) return true;
		if( o == null || getClass() != o.getClass() ) return false;

		IString that = (IString) o;

		if( !Arrays.equals( langArray, that.langArray ) ) return false;
		return Arrays.equals( valueArray, that.valueArray );
	}
	
	@Override
	public int hashCode() {
		// Consistent with equals. Order matters, so the same pairs added in a different order are
		// unequal.
		return 31 * Arrays.hashCode( langArray ) + Arrays.hashCode( valueArray );
	}

    private int indexOf(String s) {
        for ( int i = 0; i < this.langArray.length; i++ ) {
            // Duplicate tags, possible through withLangsAndValues, resolve to the first match.
            if ( this.langArray[i].equals(s) ) return i;
        }
        return -1;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Shorthand for; {@code builder().put( "en", s ).build();} */
    public static IString en( final String s ) {
        return builder().put( "en", s ).build();
    }

    /** Shorthand for; {@code builder().put( "sv", s ).build();} */
    public static IString sv( final String s ) {
        return builder().put( "sv", s ).build();
    }

    /** Builds {@link IString} instances. */
    public static class Builder {
        private final ArrayList<String> langArray;
        private final ArrayList<String> valueArray;

        /**
         * Constructs a new Builder.
         */
        Builder() {
            this.langArray = new ArrayList<>();
            this.valueArray = new ArrayList<>();
        }

        /**
         * Put a single value. A value for an already added language replaces the current one.
         *
         * @param lang  Language tag. Must not be null. Not validated according to any tag
         *              specification.
         * @param value String value. Must not be null.
         */
        public Builder put( final String lang, final String value ) {
            if ( lang == null ) {
                throw new IllegalArgumentException( "lang == null not allowed" );
            } else if ( value == null ) {
                throw new IllegalArgumentException( "value == null not allowed" );
            } else {
                final int idx = this.langArray.indexOf(lang);
                if ( idx == -1 ) {
                    this.langArray.add(lang);
                    this.valueArray.add(value);
                } else {
                    // Replacing in place keeps the position of the first put, which preserves
                    // insertion order.
                    this.langArray.set(idx, lang);
                    this.valueArray.set(idx, value);
                }
                return this;
            }
        }

        /**
         * Add Lang/Value pairs given as alternating elements. A trailing unpaired
         * element is ignored. No conversion or duplicate check is done on the values.
         *
         * @param langsAndValues 2*n Lang/Value pairs.
         */
        public Builder withLangsAndValues(String... langsAndValues ) {
            // Example: 5 elements give 2 pairs and the fifth is ignored. Nulls pass unchecked
            // here, unlike put.
            for( int i = 0; i < (langsAndValues.length / 2); i++ ) {
                this.langArray.add( langsAndValues[(i * 2)] );
                this.valueArray.add( langsAndValues[(i * 2) + 1] );
            }
            return this;
        }

        public IString build() {
            // Rejecting an empty builder keeps get() from failing with an index error.
            if ( this.langArray.isEmpty() ) {
                throw new IllegalStateException("no string values added");
            } else {
                final int size = langArray.size();
                final String[] lang = new String[size];
                final String[] value = new String[size];
                for ( int j = 0; j < size; j++ ) {
                    lang[j] = langArray.get(j);
                    value[j] = valueArray.get(j);
                }
                return new IString(lang, value);
            }
        }
    }
}
