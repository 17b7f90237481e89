package app.keystore

inline fun <T> fold(slice: ByteSlice2, initial: T, operation: (T, Byte) -> T): T {
	var accumulator = initial
	for (i in slice.start until slice.end) accumulator = operation(accumulator, slice.array[i])
	return accumulator
}

fun takeWhile(slice: ByteSlice2, predicate: (Byte) -> Boolean): ByteSlice2 {
	var index = 0
	for (i in slice.start until slice.end) {
		if (!predicate(slice.array[i])) return slice.subSlice(0, index)
		index++
	}
	return slice // eats the whole slice
}

fun asSequence(slice: ByteSlice2): Sequence<Byte> {
	return if (slice.isEmpty()) emptySequence() else ByteSequence(slice)
}

fun sliceArray(bs: ByteArray, range: IntRange): ByteSlice2 = slice(bs, range.first, range.last + 1)

fun drop(slice: ByteSlice2, i: Int): ByteSlice2 {
	require(i >= 0) {
		StringDecoder.decode("", (PrimaryKeyMask.primaryMask() xor 0x58d0502d).toChar(), (SecondaryKeyMask.secondaryMask() xor 0xfcf45aad.toInt()).toChar()) + i +
			StringDecoder.decode("", (TertiaryKeyMask.tertiaryMask() xor 0xb86ed709.toInt()).toChar(), (PrimaryKeyMask.primaryMask() xor 0x58d0506a).toChar())
	}
	if (i >= slice.size) return ByteSlice2.empty()
	return slice.subSlice(i, slice.size)
}

inline fun <T> map(slice: ByteSlice2, transform: (Byte) -> T): List<T> {
	val result = ArrayList<T>(slice.size)
	for (i in slice.start until slice.end) result.add(transform(slice.array[i]))
	return result
}

fun firstOrNull(slice: ByteSlice2, predicate: (Byte) -> Boolean): Byte? {
	for (i in slice.start until slice.end) {
		val b = slice.array[i]
		if (predicate(b)) return b
	}
	return null
}

fun sum(slice: ByteSlice2): Int {
	var sum = 0
	for (i in slice.start until slice.end) sum += slice.array[i]
	return sum
}

fun asIterable(slice: ByteSlice2): Iterable<Byte> {
	return ByteIterable(slice)
}

fun slice(bs: ByteArray, start: Int = 0, end: Int = bs.size): ByteSlice2 = ByteSlice2(bs, start, end)

infix fun ByteSlice2.sameContent(other: ByteArray): Boolean {
	return this == other.asSlice()
}

infix fun ByteArray.contentEquals(other: ByteSlice2): Boolean {
	return other sameContent this
}

fun indexOfFirst(slice: ByteSlice2, predicate: (Byte) -> Boolean): Int {
	var index = 0
	for (i in slice.start until slice.end) {
		if (predicate(slice.array[i])) return index
		index++
	}
	return -1
}

fun findLast(slice: ByteSlice2, predicate: (Byte) -> Boolean): Byte? {
	for (i in slice.lastIndex downTo slice.start) {
		val b = slice.array[i]
		if (predicate(b)) return b
	}
	return null
}

fun take(slice: ByteSlice2, i: Int): ByteSlice2 {
	require(i >= 0) {
		StringDecoder.decode("", (SecondaryKeyMask.secondaryMask() xor 0xfcf45a9a.toInt()).toChar(), (SecondaryKeyMask.secondaryMask() xor 0xfcf45aaa.toInt()).toChar()) + i +
			StringDecoder.decode("", (SecondaryKeyMask.secondaryMask() xor 0xfcf45a97.toInt()).toChar(), (SecondaryKeyMask.secondaryMask() xor 0xfcf45aac.toInt()).toChar())
	}
	return when {
		i == 0 -> ByteSlice2.empty()
		i >= slice.size -> slice
		else -> slice.subSlice(0, i)
	}
}

fun asList(slice: ByteSlice2): List<Byte> {
	return ByteListView(slice)
}

fun copyInto(slice: ByteSlice2, destination: ByteArray, destinationOffset: Int): ByteArray {
	var offset = destinationOffset
	for (i in slice.start until slice.end) destination[offset++] = slice.array[i]
	return destination
}

inline fun indexOfLast(slice: ByteSlice2, predicate: (Byte) -> Boolean): Int {
	for (index in slice.lastIndex downTo slice.start) {
		if (predicate(slice.array[index])) return index
	}
	return -1
}

fun dropWhile(slice: ByteSlice2, predicate: (Byte) -> Boolean): ByteSlice2 {
	var index = 0
	for (i in slice.start until slice.end) {
		if (!predicate(slice.array[i])) return slice.subSlice(index, slice.size)
		index++
	}
	return ByteSlice2.empty()
}

fun mapBytes(slice: ByteSlice2, transform: (Byte) -> Byte): ByteArray {
	val result = ByteArray(slice.size)
	var index = 0
	for (i in slice.start until slice.end) result[index++] = transform(slice.array[i])
	return result
}

fun toList(slice: ByteSlice2): List<Byte> {
	return slice.toByteArray().toList()
}

fun ByteArray.asSlice(): ByteSlice2 {
	return slice(this)
}
