// Stand-in for Flutter's Android embedding (io.flutter.plugin.common), not the real engine: a
// messenger routes each call by channel name to the handler set on it; its caller stands for Dart.
package io.flutter.plugin.common

class MethodCall(val method: String)

class BinaryMessenger {
    val handlers = HashMap<String, MethodChannel.MethodCallHandler?>()

    /** Hands [call] to the channel's handler; with none, the answer is notImplemented. */
    fun send(channel: String, call: MethodCall, reply: MethodChannel.Result) =
        handlers[channel]?.onMethodCall(call, reply) ?: reply.notImplemented()
}

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    interface Result {
        fun success(result: Any?)
        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
        fun notImplemented()
    }

    fun setMethodCallHandler(handler: MethodCallHandler?) {
        messenger.handlers[name] = handler
    }
}
