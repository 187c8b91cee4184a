package com.bralefen.kotlin

/**
 * 代表一个容纳两个值（left or right）的容器，当前占用左边或者右边中的一个。
 * 传统fp的中bool值被表示为 Either<String, Unit>
 */
sealed class Either<out L, out R> {
    /**
     * flatMap and map pass a Left through unchanged.
     */
    data class Left<L>(val a: L) : Either<L, Nothing>()
    data class Right<R>(val b: R) : Either<Nothing, R>()
    fun isRight() = this is Right<R>
    fun isLeft() = this is Left<L>

    /**
     * Ignores the receiver; map reaches right through a bound reference to wrap fn's result.
     */
    fun <L> left(o: L) = Left(o)
    fun <R> right(o: R) = Right(o)

    /**
     * Both branches return Any?, so callers must cast the result.
     */
    fun fold(fnL: (L) -> Any?, fnR: (R) -> Any?): Any? {
        return when (this) {
            is Left -> fnL(a)
            is Right -> fnR(b)
        }
    }

    /**
     * fold for callers that only act on the value: the function of the side held is called.
     */
    fun either(fnL: (L) -> Unit, fnR: (R) -> Unit) {
        when (this) {
            is Left -> fnL(a)
            is Right -> fnR(b)
        }
    }
}

/**
 * 函数复合 compose
 */
fun <A, B, C> ((A) -> B).compose(f: (B) -> C): (A) -> C = { f(this(it)) }

/**
 * 为用例自定义的flatMap。
 * @receiver Either<L, R>
 * @param fn the function to be applied
 * @return Either<L, T>
 * 返回 Either<L, T> 类型，容纳左或者右数据。
 *
 * 函数式编程思想
 */
fun <T, L, R> Either<L, R>.flatMap(fn: (R) -> Either<L, T>): Either<L, T> =
    when (this) {
        is Either.Left -> Either.Left(a)
        is Either.Right -> fn(b)
    }

/**
 * @receiver Either<L, R>
 * @param fn Function1<R, T>
 * @return Either<L, T>
 * 通过复合，将T转成Either<L,T>
 */
fun <T, L, R> Either<L, R>.map(fn: (R) -> T): Either<L, T> = this.flatMap(fn.compose(this::right))

/**
 * 解决用例如何合成的内容，2个用例结束后一块返回
 * @param input1 P1 第一个用例的传入数据
 * @param case1 UseCase<R1, P1> 第一个用例
 * @param input2 P2 第二个用例的传入数据
 * @param case2 UseCase<R2, P2> 第二个用例
 * @param onResult Function2<Either<Failure, R1>, Either<Failure, R2>, Unit>
 * @return Unit
 *
 * Either<Failure, R1> 表示该用例结束后，左或者右  Failure表示失败数据、R1、R2表示成功后的结果
 * Out ：标记类型主要用返回值。
 * In： 标记类型主要用方法参数。
 */
fun <P1, R1, P2, R2> zipUseCases(
    input1: P1,
    case1: UseCase<R1, P1>,
    input2: P2,
    case2: UseCase<R2, P2>,
    onResult: (Either<Failure, R1>, Either<Failure, R2>) -> Unit
) {
    // Each result stays null until its use case calls back; onResult runs only once both are set,
    // whichever arrives last.
    var result1: Either<Failure, R1>? = null
    var result2: Either<Failure, R2>? = null

    case1(input1) {
        result1 = it
        // A repeat callback after both are set calls onResult again.
        if (result1 != null && result2 != null) {
            onResult(result1!!, result2!!)
        }
    }
    case2(input2) {
        result2 = it
        if (result1 != null && result2 != null) {
            onResult(result1!!, result2!!)
        }

    }


}
