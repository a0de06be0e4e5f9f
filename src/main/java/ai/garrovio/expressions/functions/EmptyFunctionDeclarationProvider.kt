package ai.garrovio.expressions.functions

/** A provider that knows no function. */
val emptyFunctionDeclarationProvider: FunctionDeclarationProvider = FunctionTable(emptyList())
