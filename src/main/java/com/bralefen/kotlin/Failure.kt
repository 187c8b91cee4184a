package com.bralefen.kotlin

/**
 * 定义网络异常
 */
sealed class Failure{
    //网络错误
    class NetworkConnection:Failure()
    //服务器错误
    class ServerError:Failure()
    //功能错误
    abstract class FeatureFailure:Failure()
    //特指message
    class MsgFailure(val message: String?):Failure()

    /**
     * 组合answer的Failure
     * @param eithers Array<out Either<Failure, Any>>
     */
    class ComposeFailure(vararg eithers: Either<Failure, Any>):Failure(){
        /**
         * Keeps only the Left values, in argument order; empty when every argument is Right.
         */
        val failures: List<Failure> = eithers.asSequence().filterIsInstance<Either.Left<Failure>>().mapTo(ArrayList<Failure>()) { it.a }
    }


}
