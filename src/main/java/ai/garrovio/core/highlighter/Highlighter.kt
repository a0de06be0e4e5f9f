/*
 * Base of all highlighters. Whether it is an error or a warning comes from the subclass, and
 * toString always shows the class name before the message.
 */
package ai.garrovio.core.highlighter

/**
 * A problem found while compiling a node, attached to the scope path where it was found. An error
 * makes the compiled node invalid; a warning only informs the user.
 */
abstract class Highlighter(val message: String) {
    abstract val isError: Boolean
    val isWarning: Boolean get() = !isError

    final override fun toString(): String = "${this::class.simpleName}: $message"
}
