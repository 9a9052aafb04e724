// Stand-in for the SDK toolkit's class spec (not in these sources): names a class to create later.
package com.anchorfree.toolkit.clz

data class ClassSpec<T>(val type: Class<T>) {
    companion object {
        @JvmStatic
        fun <T> createClassSpec(type: Class<T>): ClassSpec<T> = ClassSpec(type)
    }
}
