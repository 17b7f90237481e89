/*
 * Provides collection-style helpers over Bytes2, a view of the bytes array from begin up to but
 * not including end. Each helper loops over bytes[begin until end] directly. Returned indexes are
 * counted from begin, not from the start of the array. The sub-slice helpers call Bytes2.slice
 * with offsets between 0 and size(), and the others build new lists or arrays.
 */
package app.keystore

inline fun <T> fold(slice: Bytes2, initial: T, operation: (T, Byte) -> T): T {
	var accumulator = initial
	for (i in slice.begin until slice.end) accumulator = operation(accumulator, slice.bytes[i])
	return accumulator
}

/**
 * index counts matching bytes from the slice start. If the byte at offset 2 fails the predicate,
 * the result is slice(0, 2). If every byte matches, the same slice object is returned.
 */
fun takeWhile(slice: Bytes2, predicate: (Byte) -> Boolean): Bytes2 {
	var index = 0
	for (i in slice.begin until slice.end) {
		if (!predicate(slice.bytes[i])) return slice.slice(0, index)
		index++
	}
	return slice // eats the whole slice
}

fun asSequence(slice: Bytes2): Sequence<Byte> {
	return if (slice.isEmpty()) emptySequence() else ByteSequence(slice)
}

/**
 * The IntRange is inclusive, so its last value is converted to an exclusive end: for example, 2..4
 * becomes slice(bs, 2, 5).
 */
fun sliceArray(bs: ByteArray, range: IntRange): Bytes2 = slice(bs, range.first, range.last + 1)

fun drop(slice: Bytes2, i: Int): Bytes2 {
	// A negative count fails require with IllegalArgumentException, and its message is assembled
	// at runtime.
	require(i >= 0) {
		StringDecoder.decode("", (PrimaryKeyMask.primaryMask() xor 0x58d0502d).toChar(), (SecondaryKeyMask.secondaryMask() xor 0xfcf45aad.toInt()).toChar()) + i +
			StringDecoder.decode("", (TertiaryKeyMask.tertiaryMask() xor 0xb86ed709.toInt()).toChar(), (PrimaryKeyMask.primaryMask() xor 0x58d0506a).toChar())
	}
	// A count at or past the size, such as dropping 5 from a 3-byte slice, yields Bytes2.Empty
	// rather than calling slice.
	if (i >= slice.size()) return Bytes2.Empty
	return slice.slice(i, slice.size())
}

inline fun <T> map(slice: Bytes2, transform: (Byte) -> T): List<T> {
	val result = ArrayList<T>(slice.size())
	for (i in slice.begin until slice.end) result.add(transform(slice.bytes[i]))
	return result
}

fun firstOrNull(slice: Bytes2, predicate: (Byte) -> Boolean): Byte? {
	for (i in slice.begin until slice.end) {
		val b = slice.bytes[i]
		if (predicate(b)) return b
	}
	return null
}

fun sum(slice: Bytes2): Int {
	var sum = 0
	// Bytes are signed, so 0xFF adds -1 to the sum.
	for (i in slice.begin until slice.end) sum += slice.bytes[i]
	return sum
}

fun asIterable(slice: Bytes2): Iterable<Byte> {
	return ByteIterable(slice)
}

fun slice(bs: ByteArray, start: Int = 0, end: Int = bs.size): Bytes2 = Bytes2(bs, start, end)

infix fun Bytes2.sameContent(other: ByteArray): Boolean {
	// Wraps the whole array as a Bytes2 and relies on Bytes2 equality.
	return this == other.asSlice()
}

infix fun ByteArray.contentEquals(other: Bytes2): Boolean {
	return other sameContent this
}

fun indexOfFirst(slice: Bytes2, predicate: (Byte) -> Boolean): Int {
	var index = 0
	for (i in slice.begin until slice.end) {
		if (predicate(slice.bytes[i])) return index
		index++
	}
	return -1
}

fun findLast(slice: Bytes2, predicate: (Byte) -> Boolean): Byte? {
	// For an empty slice, end - 1 is below begin, so the loop never runs.
	for (i in slice.end - 1 downTo slice.begin) {
		val b = slice.bytes[i]
		if (predicate(b)) return b
	}
	return null
}

fun take(slice: Bytes2, i: Int): Bytes2 {
	require(i >= 0) {
		StringDecoder.decode("", (SecondaryKeyMask.secondaryMask() xor 0xfcf45a9a.toInt()).toChar(), (SecondaryKeyMask.secondaryMask() xor 0xfcf45aaa.toInt()).toChar()) + i +
			StringDecoder.decode("", (SecondaryKeyMask.secondaryMask() xor 0xfcf45a97.toInt()).toChar(), (SecondaryKeyMask.secondaryMask() xor 0xfcf45aac.toInt()).toChar())
	}
	return when {
		// A zero count returns the shared Empty. A count at or past the size returns the same
		// slice unchanged.
		i == 0 -> Bytes2.Empty
		i >= slice.size() -> slice
		else -> slice.slice(0, i)
	}
}

fun asList(slice: Bytes2): List<Byte> {
	return ByteListView(slice)
}

fun copyInto(slice: Bytes2, destination: ByteArray, destinationOffset: Int): ByteArray {
	var offset = destinationOffset
	// destination must have room for size() bytes starting at destinationOffset. Otherwise the
	// loop throws after partly writing. The same array is returned.
	for (i in slice.begin until slice.end) destination[offset++] = slice.bytes[i]
	return destination
}

inline fun indexOfLast(slice: Bytes2, predicate: (Byte) -> Boolean): Int {
	for (index in slice.end - 1 downTo slice.begin) {
		// Subtracting begin makes the result relative: with begin 4 and a match at array index 6,
		// the result is 2.
		if (predicate(slice.bytes[index])) return index - slice.begin
	}
	return -1
}

fun dropWhile(slice: Bytes2, predicate: (Byte) -> Boolean): Bytes2 {
	var index = 0
	for (i in slice.begin until slice.end) {
		if (!predicate(slice.bytes[i])) return slice.slice(index, slice.size())
		index++
	}
	// When every byte matches the predicate, nothing remains, so Empty is returned.
	return Bytes2.Empty
}

fun mapBytes(slice: Bytes2, transform: (Byte) -> Byte): ByteArray {
	val result = ByteArray(slice.size())
	var index = 0
	for (i in slice.begin until slice.end) result[index++] = transform(slice.bytes[i])
	return result
}

fun toList(slice: Bytes2): List<Byte> {
	return slice.toByteArray().toList()
}

fun ByteArray.asSlice(): Bytes2 {
	return slice(this)
}
