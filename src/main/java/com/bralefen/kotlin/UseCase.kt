package com.bralefen.kotlin

/**
 * One job of the app: for the params P it hands onResult either a Failure or its result T. A use
 * case writes run or execute; the other reaches it, and calling the use case runs it.
 */
abstract class UseCase<T, P> {
    open fun run(params: P, onResult: (Either<Failure, T>) -> Unit) {
        execute(params, onResult)
    }

    open fun execute(params: P, onResult: (Either<Failure, T>) -> Unit) {
        run(params, onResult)
    }

    operator fun invoke(params: P, onResult: (Either<Failure, T>) -> Unit) {
        run(params, onResult)
    }
}
