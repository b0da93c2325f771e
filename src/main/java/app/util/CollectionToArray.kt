package app.util

object CollectionToArray {

    private val EMPTY_ARRAY = arrayOf<Any>()

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun toArray(collection: Collection<*>, ts: Array<Any?>?): Array<Any?> {
        // A null destination array is rejected before the collection is read, even when the
        // collection is empty.
        if (ts == null) throw NullPointerException()
        val csize = collection.size
        val len = csize
        val es: Array<Any?> = ts

        if (csize == 0) {
            if (es.isNotEmpty()) {
                es[0] = null
            }
            return es
        }
        val it = collection.iterator()
        // Handles a collection whose reported size is nonzero but whose iterator yields nothing,
        // so the result matches the empty case.
        if (!it.hasNext()) {
            if (es.isNotEmpty()) {
                es[0] = null
            }
            return es
        }
        // The caller's array is reused when it can hold every element. Otherwise a new array keeps
        // the same element type.
        var r: Array<Any?> = if (len <= es.size) es
            else java.lang.reflect.Array.newInstance(es.javaClass.componentType, len) as Array<Any?>
        var i = 0
        while (true) {
            r[i] = it.next()
            if (++i >= r.size) {
                if (!it.hasNext()) return r

                // Grow by about half, capped just below Int.MAX_VALUE
                var cap = (r.size * 3 + 1).ushr(1)
                // The 1.5x growth overflowed, so fall back to the largest allowed size. For
                // example, size 10 grows to (31 >>> 1) = 15.
                if (cap <= r.size) {
                    if (r.size >= Int.MAX_VALUE - 2)
                        throw OutOfMemoryError()
                    cap = Int.MAX_VALUE - 2
                }
                r = r.copyOf(cap)
            } else if (!it.hasNext()) {
                // When the caller's array was used and is longer than the contents, a null is
                // written right after the last element.
                if (r === es) {
                    es[i] = null
                    return es
                } else
                    return r.copyOf(i)
            }
        }
    }
}
