// Stand-in for Flutter's engine (io.flutter.embedding.engine), not the real one: it runs no Dart,
// and only holds the messenger that the Dart side's calls come through.
package io.flutter.embedding.engine

import io.flutter.plugin.common.BinaryMessenger

class DartExecutor {
    val binaryMessenger = BinaryMessenger()
}

class FlutterEngine {
    val dartExecutor = DartExecutor()
}
