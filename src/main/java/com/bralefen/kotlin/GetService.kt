package com.bralefen.kotlin

/**
 * Fetches R for the params P and hands onResult either a Failure or R passed through transform.
 * An implementation writes one of run, get and fetch; each of the others reaches it (execute is
 * run).
 */
interface GetService<P, R> {
    fun <T> run(params: P, onResult: (Either<Failure, T>) -> Unit, transform: (R) -> T) {
        get(params, onResult, transform)
    }

    fun <T> get(params: P, onResult: (Either<Failure, T>) -> Unit, transform: (R) -> T) {
        fetch(params, onResult, transform)
    }

    fun <T> fetch(params: P, onResult: (Either<Failure, T>) -> Unit, transform: (R) -> T) {
        run(params, onResult, transform)
    }

    fun <T> execute(params: P, onResult: (Either<Failure, T>) -> Unit, transform: (R) -> T) {
        run(params, onResult, transform)
    }
}
