package com.assaabloy.stg.aadcp.thingrpc.deleg;

import com.assaabloy.stg.aadcp.thingrpc.common.cut.Bytes;
import com.assaabloy.stg.aadcp.thingrpc.common.cut.Hex;
import com.assaabloy.stg.aadcp.thingrpc.common.cut.TimeUtil;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;

/**
 * A validity window in UTC minutes. The main interval [begin, end) can be narrowed further by
 * intervals that repeat weekly.
 */
public class TimeConstraint
{
    private static final int WEEK = 60 * 24 * 7;    // 10080 minutes
    public static final TimeConstraint ALWAYS = createUntil(Integer.MAX_VALUE);
    public static final TimeConstraint NEVER = createNever();
    
    /**
     * Header layout: magic 0x50, version 1, begin (4 bytes), end (4 bytes) and interval count (2
     * bytes), all little-endian. Each interval then takes 6 bytes. Example: two intervals give 12
     * + 2 * 6 = 24 bytes.
     */
    private static final int HEADER_SIZE = 12;  // bytes
    private static final int INTERVAL_SIZE = 6; // bytes

    public static final String MY_INT_NOT_IN_RANGE = "myInt not in range, ";

    // UTC time in minutes
    private int begin;
    /**
     * end is exclusive: isValid and isExpired both treat the minute equal to end as outside.
     */
    private int end;

    // daily (nominal 7 day) intervals
    private Interval[]  intervals = new Interval[0];

    private TimeConstraint() { }

    /**
     * Evaluates to true iff the given time point is within one of the main
     * interval, and also within one of the daily interval.
     * 
     * @param timePointMinutes Time point in UTC minutes.
     * @return true iff {@code timePointMinutes} is considered valid.
     */
    public boolean isValid(int timePointMinutes)
    {
        // Is inside main interval?
        boolean inMainInterval = timePointMinutes >= begin && timePointMinutes < end;

        // Outside main interval
        if (!inMainInterval)
            return false;

        // If no additional intervals defined, then we're good.
        if (intervals.length == 0)
            return true;

        // OK, so now we have to do some more checking.
        for (Interval iv : intervals)
        {
            // Adjust interval (which is in 7 day frame) to absolute time frame.
            int ibegin = begin + iv.ibegin;
            int delta = timePointMinutes - ibegin;

            // A negative ibegin means begin + iv.ibegin wrapped past Integer.MAX_VALUE, so that
            // interval is skipped.
            if (ibegin < 0 || delta < 0)
                continue;   // interval begins or is too early, check next one...
            
            // Example: begin 1000, ibegin 60, idur 30, reps 2 match minutes 1060..1089 and
            // 11140..11169, one week later.
            int tpRep = delta / WEEK;
            int tpInWeek = delta % WEEK;

            // An idur of 0 never matches. reps caps how many weekly repeats count.
            if (tpRep < iv.reps && tpInWeek < iv.idur)
                return true;    // Wohooo! We are in an interval!
        }

        return false;
    }

    public int getBegin()
    {
        return begin;
    }

    public int getEnd()
    {
        return end;
    }

    /**
     * Intersect the main intervals of the two {@code TimeConstraint}s.
     *
     * @param tc1 The first time constraint.
     * @param tc2 The second time constraint.
     * @return A new constraint whose main interval is the intersection of
     *         {@code tc1} and {@code tc2}.
     */
    public static TimeConstraint intersectMainInterval(TimeConstraint tc1, TimeConstraint tc2)
    {
        // No range checks here: disjoint inputs give end < begin, which isNever reports as empty.
        // The repeating intervals of both inputs are dropped.
        return createNoChecks(Math.max(tc1.begin, tc2.begin), Math.min(tc1.end, tc2.end)).build();
    }

    /**
     * Intersect the main intervals of the given {@code TimeConstraint}s.
     *
     * @param tcs Collection of time constraints.
     * @return the intersection of all main intervals, or {@code NEVER} if
     *         {@code tcs} is empty.
     */
    public static TimeConstraint intersectMainInterval(Collection<TimeConstraint> tcs)
    {
        if (tcs.isEmpty())
        {
            return NEVER;
        }

        // ALWAYS is the neutral start: begin 0 and end Integer.MAX_VALUE never narrow the result.
        TimeConstraint result = ALWAYS;

        for (TimeConstraint tc : tcs)
        {
            result = intersectMainInterval(result, tc);
        }
    
        return result;
    }
    /**
     * Evaluates to true iff the main interval is empty.
     * 
     * @return true iff 'end' is not after 'begin'.
     */
	@JsonIgnore
    public boolean isNever()
    {
        return end <= begin;
    }

    /**
     * Evaluates to true iff the constraint has expired with respect to
     * the main interval. This covers conditions 'time from now' and 'absolute
     * date'. I.e., for the 'daily' condition this always evaluates to false.
     * 
     * For details, see {@code isValid()}.
     * 
     * @param timePointMinutes Time point in UTC minutes.
     * @return true if the time point is after the main interval.
     */
	@JsonIgnore
    public boolean isExpired(int timePointMinutes)
    {
        return timePointMinutes >= end;
    }

    @Override
    public String toString()
    {
        StringBuilder sb =
            new StringBuilder()
                .append("begin:").append(begin)
                .append(", end:").append(end)
                .append(", icount:").append(intervals.length);

        if (intervals.length > 0) {
            sb.append(" first ival: ")
                .append(
                    Hex.create(
                        intervals[0].toBytes()));
        }

        return sb.toString();
    }

    public String print()
    {
        // Widen to long before multiplying. In int, minutes * 60000 overflows above 35791 minutes.
        var from = begin * 60L * 1000L;
        var to = end * 60L * 1000L;
        String fromUtc = TimeUtil.toUtcTimeStringMinutes(from);
        String toUtc = TimeUtil.toUtcTimeStringMinutes(to);

        var sb =
            new StringBuilder()
                .append("begin:").append(begin)
                .append(", end:").append(end)
                .append(", icount:").append(intervals.length)
                .append("\n")
                .append("UTC")
                .append(", begin: ").append(fromUtc)
                .append(", end: ").append(toUtc)
                .append('\n');

        if (intervals.length > 0)
        {
            sb.append(" first ival: ")
                .append(
                    Hex.create(
                        intervals[0].toBytes()));
        }

        return sb.toString();
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        var that = (TimeConstraint)o;

        return this.begin == that.begin
            && this.end == that.end
            && Arrays.equals(this.intervals, that.intervals);
    }

    @Override
    public int hashCode()
    {
        // Arrays.hashCode hashes the interval contents, which matches Arrays.equals in equals.
        // Hashing the array object itself would give equal instances different hashes.
        int hash = Objects.hash(begin, end);
        hash *= 31;
        hash += Arrays.hashCode(this.intervals);

        return hash;
    }

    /**
     * Serializes this instance as a byte sequence according to the format
     * specification.
     * 
     * @return A byte array according to the specified format.
     */
    public byte[] toBytes()
    {
        var result = new byte[HEADER_SIZE + INTERVAL_SIZE * intervals.length];

        result[0] = 0x50;                                   // Magic byte
        result[1] = 1;                                      // Protocol version

        Bytes.intToBytesLE(begin, result, 2);               // 4 bytes
        Bytes.intToBytesLE(end, result, 6);                 // 4 bytes
        // The count has to fit in two bytes. Factory allows at most 0xffff intervals.
        Bytes.shortToBytesLE(intervals.length, result, 10); // 2 bytes

        int offset = HEADER_SIZE;

        for (Interval iv : intervals)
        {
            offset = iv.toBytes(result, offset);
        }

        return result;
    }

    /**
     * Deserializes the given byte sequence according to the format
     * specification.
     * 
     * @param bytes The byte array to be deserialized.
     * @return A new time constraint instance.
     */
    public static TimeConstraint fromBytes(byte[] bytes)
    {
        if (bytes == null)
        {
            throw new IllegalArgumentException("bytes == null not allowed");
        }

        if (bytes.length < HEADER_SIZE)
        {
            throw new IllegalArgumentException("bytes too short");
        }

        // Magic byte ... Version.
        if (!(bytes[0] == 0x50))
        {
            throw new IllegalArgumentException("missing start byte, 0x50");
        }

        if (bytes[1] != 1)
        {
            throw new IllegalArgumentException("bad format, bad second byte");
        }

        int ibegin = Bytes.bytesToIntLE(bytes, 2);
        int iend = Bytes.bytesToIntLE(bytes, 6);
        // Read as unsigned, so the count ranges from 0 to 65535.
        int icount = u2ToInt(bytes, 10);

        // These are the same limits that create enforces. end == begin is accepted as an empty
        // constraint.
        if (ibegin < 0)
        {
            throw new IllegalArgumentException("bad begin, " + ibegin);
        }

        if (iend < ibegin)
        {
            throw new IllegalArgumentException("bad 'end', not GTE 'begin'");
        }

        if (icount < 0)
        {
            throw new IllegalArgumentException("negative icount not allowed");
        }

        // The length must match exactly, so trailing or missing bytes are rejected. The size is at
        // most 12 + 65535 * 6 = 393222, so it cannot overflow.
        int size = HEADER_SIZE + icount * INTERVAL_SIZE;

        if (bytes.length != size)
        {
            String msg =
                "bytes invalid size, " + bytes.length
                + ", expected " + size + ", for " + icount + " intervals";

            throw new IllegalArgumentException(msg);
        }

        var result = new TimeConstraint();

        result.begin = ibegin;
        result.end = iend;
        result.intervals = new Interval[icount];

        int offset = HEADER_SIZE;

        for (int i = 0; i < icount; i++)
        {
            // Interval.fromBytes rejects reps of zero. The other fields are bounded by their byte
            // widths.
            result.intervals[i] = Interval.fromBytes(bytes, offset);
            offset += INTERVAL_SIZE;
        }

        return result;
    }

    /**
     * The main interval is [0, timePointMinutes). A negative value throws via create.
     */
    public static TimeConstraint createUntil(int timePointMinutes)
    {
        return create(0, timePointMinutes).build();
    }

    private static TimeConstraint createNever()
    {
        var f = new Factory();
        f.tc.begin = 0;
        f.tc.end = 0;

        return f.build();
    }

    /**
     * Create a time constraint factory with the main interval given by
     * the specified time points.
     * 
     * @param timePointBeginMinutes The begin of the time constraint, as 4
     *        bytes, unsigned, UTC time points in minutes.
     * @param timePointEndMinutes The end of the time constraint, as 4
     *        bytes, unsigned, UTC time points in minutes.
     * @return A new time constraint factory.
     */
    public static Factory create(int timePointBeginMinutes, int timePointEndMinutes)
    {
        // Throw if begin is after end.
        if (timePointBeginMinutes > timePointEndMinutes)
        {
            throw new IllegalArgumentException("'end' must be greater than or equal to 'begin'");
        }

        if (timePointBeginMinutes < 0)
        {
            // 'begin' shall be an unsigned 4 byte integer.
            throw new IllegalArgumentException("'begin' cannot be negative");
        }

        return createNoChecks(timePointBeginMinutes, timePointEndMinutes);
    }

    /**
     * Skips the checks so that an intersection can hold an empty result with end < begin.
     */
    private static Factory createNoChecks(int timePointBeginMinutes, int timePointEndMinutes)
    {
        var f = new Factory();

        f.tc.begin = timePointBeginMinutes;
        f.tc.end = timePointEndMinutes;

        return f;
    }

    /**
     * Inner class to hold one daily interval, according to the specification.
     */
    static class Interval
    {
        // Offset from the main interval begin, in minutes.
        int ibegin;     // 3 bytes

        // Length of interval in minutes.
        int idur;       // 2 bytes

        // Number of repetitions of the interval.
        int reps;       // 1 byte

        @Override
        public boolean equals(Object o)
        {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;

            var that = (Interval)o;

            return this.ibegin == that.ibegin
                && this.idur == that.idur
                && this.reps == that.reps;
        }

        @Override
        public int hashCode()
        {
            return Objects.hash(ibegin, idur, reps);
        }

        /**
         * Serialize this interval according to {@code INTERVAL_SIZE} starting
         * at position {@code offset} in the array {@code arr}.
         * 
         * @param arr The byte array to serialize to.
         * @param offset The position to start at.
         * @return The offset for the next position.
         */
        int toBytes(byte[] arr, int offset)
        {
            // 'ibegin' is 3 bytes
            intToU3(ibegin, arr, offset);

            // 'idur' is 2 bytes
            intToU2(idur, arr, offset + 3);

            // 'reps' is 1 bytes
            intToU1(reps, arr, offset + 5);

            // Callers chain the returned offset. Each interval advances it by exactly 6.
            return offset + INTERVAL_SIZE;
        }

        /**
         * Convenience method.
         * 
         * @return A byte array according to the specified format, for this
         * instance.
         */
        byte[] toBytes()
        {
            var result = new byte[INTERVAL_SIZE];
            toBytes(result, 0);

            return result;
        }

        /**
         * Deserialize an interval in the byte array starting at {@code offset}.
         * 
         * @param arr The bytes to deserialize.
         * @param offset The start offset.
         * @return A new Interval instance.
         */
        static Interval fromBytes(byte[] arr, int offset)
        {
            var iv = new Interval();

            iv.ibegin = u3ToInt(arr, offset);
            iv.idur = u2ToInt(arr, offset + 3);
            iv.reps = u1ToInt(arr, offset + 5);

            // A reps of zero would never match, so it is rejected here, the same as the Factory's
            // lower bound of 1.
            if (iv.reps < 1)
            {
                throw new IllegalArgumentException("bad reps count, " + iv.reps);
            }

            return iv;
        }
    }

    public static class Factory
    {
        ArrayList<Interval> intervals = new ArrayList<>();
        TimeConstraint tc = new TimeConstraint();

        private Factory() { }

        /**
         * Define a repetition interval.
         * 
         * @param ibegin Beginning of the interval, in minutes relative to the main interval begin.
         * @param idur Duration of the interval, in minutes.
         * @param reps Number of repetitions, starting with {@code ibegin}.
         * @return this.
         */
        public Factory interval(int ibegin, int idur, int reps)
        {
            // Each bound mirrors the field's wire width (3, 2 and 1 bytes), so a built constraint
            // always serializes without intToU* throwing.
            if (ibegin < 0 || ibegin > 0x00ffffff) {
                throw new IllegalArgumentException("ibegin out of range: " + ibegin);
            }

            if (idur < 0 || idur > 0xffff) {
                throw new IllegalArgumentException("idur outof range, was " + idur);
            }

            if (reps < 1 || reps > 255) {
                throw new IllegalArgumentException("bad reps value, " + reps);
            }

            // The count field is two bytes wide, so a 65536th interval is refused.
            if (intervals.size() == 0xffff) {
                throw new IllegalArgumentException("too many intervals");
            }

            var iv = new Interval();
            iv.ibegin = ibegin;
            iv.idur = idur;
            iv.reps = reps;

            intervals.add(iv);

            return this;
        }

        public TimeConstraint build() {
            // tc.intervals starts as an empty array, so toArray allocates one of the right size.
            // Every call to build returns the same tc instance, holding all intervals added so
            // far.
            tc.intervals = intervals.toArray(tc.intervals);

            return tc;
        }
    }

    // ---------------------------------------------------------------- //
    // Utility methods to read and write integers.
    // ---------------------------------------------------------------- //

    /**
     * Read one byte as an unsigned int.
     * 
     * @param arr The byte array from which to read.
     * @param offset The start index.
     * @return An integer in the range 0..255.
     */
    static int u1ToInt(byte[] arr, int offset)
    {
        return Bytes.unsigned(arr[offset]);
    }

    /**
     * Read two bytes as an unsigned, little-endian int.
     * 
     * @param arr The byte array from which to read.
     * @param offset The start index.
     * @return An integer in the range 0..65535.
     */
    static int u2ToInt(byte[] arr, int offset)
    {
        // The zeroed four-byte buffer keeps the upper bytes at zero. This keeps the little-endian
        // result unsigned and avoids reading the bytes that follow the field in arr.
        var tmp = new byte[4];
        System.arraycopy(arr, offset, tmp, 0, 2);

        return Bytes.bytesToIntLE(tmp, 0);
    }

    /**
     * Read three bytes as an unsigned, little-endian int.
     * 
     * @param arr The byte array to deserialize.
     * @param offset The start index, inclusive.
     * @return An integer in the range 0..16777215.
     */
    static int u3ToInt(byte[] arr, int offset)
    {
        // Same as u2ToInt: only three bytes are copied, so the fourth stays zero.
        var tmp = new byte[4];
        System.arraycopy(arr, offset, tmp, 0, 3);

        return Bytes.bytesToIntLE(tmp, 0);
    }

    /**
     * Serialize an unsigned integer value, in the range [0..16777215], as three
     * little-endian bytes.
     *
     * @param myInt The value to serialize, between 0 and 16777215.
     * @param arr The byte array to serialize to. The value overwrites three
     *        bytes starting at index {@code offset}.
     * @param offset The index to start at.
     */
    static void intToU3(int myInt, byte[] arr, int offset)
    {   
        final int maxValue = 0x00ffffff;

        if (myInt < 0 || myInt > maxValue)
        {
            throw new IllegalArgumentException(MY_INT_NOT_IN_RANGE + myInt);
        }

        var tmp = new byte[4];
        Bytes.intToBytesLE(myInt, tmp, 0);
        // Only the low three bytes are copied, so the byte after the field in arr is left
        // untouched.
        System.arraycopy(tmp, 0, arr, offset, 3);
    }

    /**
     * Serialize an unsigned integer value, in the range [0..65535], as two
     * little-endian bytes.
     *
     * @param myInt The value to serialize, between 0 and 65535.
     * @param arr The byte array to serialize to. The value overwrites two
     *        bytes starting at index {@code offset}.
     * @param offset The index to start at.
     */
    static void intToU2(int myInt, byte[] arr, int offset)
    {   
        final int maxValue = 0xffff;

        if (myInt < 0 || myInt > maxValue)
        {
            throw new IllegalArgumentException(MY_INT_NOT_IN_RANGE + myInt);
        }

        var tmp = new byte[4];
        Bytes.intToBytesLE(myInt, tmp, 0);
        System.arraycopy(tmp, 0, arr, offset, 2);
    }

    /**
     * Serialize an unsigned integer value, in the range [0..255], as one
     * byte.
     *
     * @param myInt The value to serialize, between 0 and 255.
     * @param arr The byte array to serialize to. The value overwrites one
     *        byte at index {@code offset}.
     * @param offset The index to set the value at.
     */    
    static void intToU1(int myInt, byte[] arr, int offset)
    {   
        final int maxValue = 0xff;

        // The range check is needed because the cast below would silently keep only the low 8
        // bits.
        if (myInt < 0 || myInt > maxValue)
        {
            throw new IllegalArgumentException(MY_INT_NOT_IN_RANGE + myInt);
        }

        arr[offset] = (byte)myInt;
    }
}
