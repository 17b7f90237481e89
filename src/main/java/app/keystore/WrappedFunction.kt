package app.keystore

class WrappedFunction<T : Any>(@JvmField val function: () -> T)
