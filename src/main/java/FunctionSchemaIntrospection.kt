/*
 * Builds a YAML-style text description of every expression function listed in six category lists,
 * then writes it to a file in the working directory. main collects all output in one StringBuilder
 * by calling printFunctionsSchema. That function writes a heading for each category and passes
 * each function to printFunctionDeclaration, which appends that function's arguments, return type,
 * flags, description, signature and examples. Nesting is expressed only through fixed indents of
 * 2, 4, 6, 8 and 10 spaces. The only shared state is the StringBuilder handed down the calls, and
 * the categories are read in the order they are written.
 */
import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.expressions.functions.VarargFunctionArgument
import ai.garrovio.expressions.functions.aggregation.AggregationFunctionDeclaration
import ai.garrovio.expressions.functions.aggregation.AnyFunction
import ai.garrovio.expressions.functions.aggregation.AnyIfFunction
import ai.garrovio.expressions.functions.aggregation.ArrayFunction
import ai.garrovio.expressions.functions.aggregation.ArrayIfFunction
import ai.garrovio.expressions.functions.aggregation.AvgFunction
import ai.garrovio.expressions.functions.aggregation.AvgIfFunction
import ai.garrovio.expressions.functions.aggregation.CountAFunction
import ai.garrovio.expressions.functions.aggregation.CountFunction
import ai.garrovio.expressions.functions.aggregation.CountIfFunction
import ai.garrovio.expressions.functions.aggregation.CountUniqueFunction
import ai.garrovio.expressions.functions.aggregation.MaxFunction
import ai.garrovio.expressions.functions.aggregation.MaxIfFunction
import ai.garrovio.expressions.functions.aggregation.MedianFunction
import ai.garrovio.expressions.functions.aggregation.MedianIfFunction
import ai.garrovio.expressions.functions.aggregation.MinFunction
import ai.garrovio.expressions.functions.aggregation.MinIfFunction
import ai.garrovio.expressions.functions.aggregation.ModeFunction
import ai.garrovio.expressions.functions.aggregation.ModeIfFunction
import ai.garrovio.expressions.functions.aggregation.PercentileFunction
import ai.garrovio.expressions.functions.aggregation.QuartileFunction
import ai.garrovio.expressions.functions.aggregation.StdDevFunction
import ai.garrovio.expressions.functions.aggregation.StdDevIfFunction
import ai.garrovio.expressions.functions.aggregation.SumFunction
import ai.garrovio.expressions.functions.aggregation.SumIfFunction
import ai.garrovio.expressions.functions.aggregation.SumProductFunction
import ai.garrovio.expressions.functions.aggregation.VarianceFunction
import ai.garrovio.expressions.functions.aggregation.VarianceIfFunction
import ai.garrovio.expressions.functions.convert.ArrayToJsonFunction
import ai.garrovio.expressions.functions.convert.ToArrayFunction
import ai.garrovio.expressions.functions.convert.ToBooleanFunction
import ai.garrovio.expressions.functions.convert.ToDateFunction
import ai.garrovio.expressions.functions.convert.ToDateTimeFunction
import ai.garrovio.expressions.functions.convert.ToDecimalFunction
import ai.garrovio.expressions.functions.convert.ToIntegerFunction
import ai.garrovio.expressions.functions.convert.ToObjectFunction
import ai.garrovio.expressions.functions.convert.ToStringFunction
import ai.garrovio.expressions.functions.convert.ToTimeFunction
import ai.garrovio.expressions.functions.datetime.DateAdd2Function
import ai.garrovio.expressions.functions.datetime.DateAddFunction
import ai.garrovio.expressions.functions.datetime.DateDiff2Function
import ai.garrovio.expressions.functions.datetime.DateDiffFunction
import ai.garrovio.expressions.functions.datetime.DateFromPartsFunction
import ai.garrovio.expressions.functions.datetime.DateFunction
import ai.garrovio.expressions.functions.datetime.DateTimeFromPartsFunction
import ai.garrovio.expressions.functions.datetime.DateTimeFunction
import ai.garrovio.expressions.functions.datetime.DateTruncFunction
import ai.garrovio.expressions.functions.datetime.DayNameFunction
import ai.garrovio.expressions.functions.datetime.DayOfMonthFunction
import ai.garrovio.expressions.functions.datetime.DayOfWeekFunction
import ai.garrovio.expressions.functions.datetime.DayOfYearFunction
import ai.garrovio.expressions.functions.datetime.EpochFunction
import ai.garrovio.expressions.functions.datetime.FormatFunction
import ai.garrovio.expressions.functions.datetime.HourFunction
import ai.garrovio.expressions.functions.datetime.MinuteFunction
import ai.garrovio.expressions.functions.datetime.MonthFunction
import ai.garrovio.expressions.functions.datetime.MonthNameFunction
import ai.garrovio.expressions.functions.datetime.NowFunction
import ai.garrovio.expressions.functions.datetime.QuarterFunction
import ai.garrovio.expressions.functions.datetime.SecondFunction
import ai.garrovio.expressions.functions.datetime.TimeFromPartsFunction
import ai.garrovio.expressions.functions.datetime.TimeFunction
import ai.garrovio.expressions.functions.datetime.TodayFunction
import ai.garrovio.expressions.functions.datetime.WeekFunction
import ai.garrovio.expressions.functions.datetime.YearFunction
import ai.garrovio.expressions.functions.math.AbsFunction
import ai.garrovio.expressions.functions.math.AcosFunction
import ai.garrovio.expressions.functions.math.AsinFunction
import ai.garrovio.expressions.functions.math.Atan2Function
import ai.garrovio.expressions.functions.math.AtanFunction
import ai.garrovio.expressions.functions.math.AvgInRowFunction
import ai.garrovio.expressions.functions.math.CeilingFunction
import ai.garrovio.expressions.functions.math.CosFunction
import ai.garrovio.expressions.functions.math.CotFunction
import ai.garrovio.expressions.functions.math.DegreesFunction
import ai.garrovio.expressions.functions.math.ExpFunction
import ai.garrovio.expressions.functions.math.FloorFunction
import ai.garrovio.expressions.functions.math.IsEvenFunction
import ai.garrovio.expressions.functions.math.IsOddFunction
import ai.garrovio.expressions.functions.math.LnFunction
import ai.garrovio.expressions.functions.math.Log10Function
import ai.garrovio.expressions.functions.math.LogFunction
import ai.garrovio.expressions.functions.math.MaxInRowFunction
import ai.garrovio.expressions.functions.math.MinInRowFunction
import ai.garrovio.expressions.functions.math.ModuleFunction
import ai.garrovio.expressions.functions.math.PiFunction
import ai.garrovio.expressions.functions.math.PowerFunction
import ai.garrovio.expressions.functions.math.QuotientFunction
import ai.garrovio.expressions.functions.math.RadiansFunction
import ai.garrovio.expressions.functions.math.RandomFunction
import ai.garrovio.expressions.functions.math.RoundDownFunction
import ai.garrovio.expressions.functions.math.RoundFunction
import ai.garrovio.expressions.functions.math.RoundUpFunction
import ai.garrovio.expressions.functions.math.SignFunction
import ai.garrovio.expressions.functions.math.SinFunction
import ai.garrovio.expressions.functions.math.SqrtFunction
import ai.garrovio.expressions.functions.math.TanFunction
import ai.garrovio.expressions.functions.math.TruncFunction
import ai.garrovio.expressions.functions.primitive.AtFunction
import ai.garrovio.expressions.functions.primitive.CoalesceFunction
import ai.garrovio.expressions.functions.primitive.IfFunction
import ai.garrovio.expressions.functions.primitive.IsMissingFunction
import ai.garrovio.expressions.functions.primitive.IsNullFunction
import ai.garrovio.expressions.functions.primitive.RowNumFunction
import ai.garrovio.expressions.functions.string.ArrayToStringFunction
import ai.garrovio.expressions.functions.string.CompareStringFunction
import ai.garrovio.expressions.functions.string.ConcatFunction
import ai.garrovio.expressions.functions.string.ContainsFunction
import ai.garrovio.expressions.functions.string.CountMatchesRegexpFunction
import ai.garrovio.expressions.functions.string.CountMatchesStringFunction
import ai.garrovio.expressions.functions.string.EndsWithRegexpFunction
import ai.garrovio.expressions.functions.string.EndsWithStringFunction
import ai.garrovio.expressions.functions.string.ExtractFunction
import ai.garrovio.expressions.functions.string.FindMatchOfRegexpFunction
import ai.garrovio.expressions.functions.string.FindMatchOfStringFunction
import ai.garrovio.expressions.functions.string.FindMatchesOfRegexpFunction
import ai.garrovio.expressions.functions.string.FindMatchesOfStringFunction
import ai.garrovio.expressions.functions.string.InFunction
import ai.garrovio.expressions.functions.string.LeftFunction
import ai.garrovio.expressions.functions.string.LengthFunction
import ai.garrovio.expressions.functions.string.LowerFunction
import ai.garrovio.expressions.functions.string.MatchesFunction
import ai.garrovio.expressions.functions.string.PadFunction
import ai.garrovio.expressions.functions.string.ProperFunction
import ai.garrovio.expressions.functions.string.RemoveSymbolsFunction
import ai.garrovio.expressions.functions.string.RemoveWhitespacesFunction
import ai.garrovio.expressions.functions.string.RepeatFunction
import ai.garrovio.expressions.functions.string.ReplaceRegexpFunction
import ai.garrovio.expressions.functions.string.ReplaceStringFunction
import ai.garrovio.expressions.functions.string.ReverseFunction
import ai.garrovio.expressions.functions.string.RightFunction
import ai.garrovio.expressions.functions.string.SpacesFunction
import ai.garrovio.expressions.functions.string.SplitByRegexpFunction
import ai.garrovio.expressions.functions.string.SplitByRegexpNonJsonFunction
import ai.garrovio.expressions.functions.string.SplitByStringFunction
import ai.garrovio.expressions.functions.string.SplitByStringNonJsonFunction
import ai.garrovio.expressions.functions.string.StartsWithRegexpFunction
import ai.garrovio.expressions.functions.string.StartsWithStringFunction
import ai.garrovio.expressions.functions.string.StuffFunction
import ai.garrovio.expressions.functions.string.SubstringDelimiterFunction
import ai.garrovio.expressions.functions.string.SubstringFunction
import ai.garrovio.expressions.functions.string.SubstringRegexpDelimiterFunction
import ai.garrovio.expressions.functions.string.TrimFunction
import ai.garrovio.expressions.functions.string.UpperFunction
import java.nio.file.Files
import java.nio.file.Paths
import kotlin.io.path.writeText

/**
 * List order is output order: each entry is printed under the aggregationFunctions heading in
 * exactly this sequence. A function that is in none of these lists never appears in the schema,
 * and a repeated entry is printed twice as a duplicate key.
 */
val aggregationFunctions: List<FunctionDeclaration> = listOf(
    AnyFunction,
    AnyIfFunction,
    ArrayFunction,
    ArrayIfFunction,
    AvgFunction,
    AvgIfFunction,
    CountAFunction,
    CountFunction,
    CountIfFunction,
    CountUniqueFunction,
    MaxFunction,
    MaxIfFunction,
    MedianFunction,
    MedianIfFunction,
    MinFunction,
    MinIfFunction,
    ModeFunction,
    ModeIfFunction,
    PercentileFunction,
    QuartileFunction,
    StdDevFunction,
    StdDevIfFunction,
    SumFunction,
    SumIfFunction,
    SumProductFunction,
    VarianceFunction,
    VarianceIfFunction,
)

/**
 * Entries appear under the convertFunctions heading in this order. Placement in a list decides
 * only the heading; each flag printed for a function comes from the declaration object itself.
 */
val convertFunctions: List<FunctionDeclaration> = listOf(
    ArrayToJsonFunction,
    ToArrayFunction,
    ToBooleanFunction,
    ToDateFunction,
    ToDateTimeFunction,
    ToDecimalFunction,
    ToIntegerFunction,
    ToObjectFunction,
    ToStringFunction,
    ToTimeFunction,
)

/**
 * Entries appear under the datetimeFunctions heading in this order.
 */
val datetimeFunctions: List<FunctionDeclaration> = listOf(
    DateAdd2Function,
    DateAddFunction,
    DateDiff2Function,
    DateDiffFunction,
    DateFromPartsFunction,
    DateFunction,
    DateTimeFromPartsFunction,
    DateTimeFunction,
    DateTruncFunction,
    DayNameFunction,
    DayOfMonthFunction,
    DayOfWeekFunction,
    DayOfYearFunction,
    EpochFunction,
    FormatFunction,
    HourFunction,
    MinuteFunction,
    MonthFunction,
    MonthNameFunction,
    NowFunction,
    QuarterFunction,
    SecondFunction,
    TimeFromPartsFunction,
    TimeFunction,
    TodayFunction,
    WeekFunction,
    YearFunction,
)

/**
 * Entries appear under the mathFunctions heading in this order.
 */
val mathFunctions: List<FunctionDeclaration> = listOf(
    AbsFunction,
    AcosFunction,
    AsinFunction,
    Atan2Function,
    AtanFunction,
    AvgInRowFunction,
    CeilingFunction,
    CosFunction,
    CotFunction,
    DegreesFunction,
    ExpFunction,
    FloorFunction,
    IsEvenFunction,
    IsOddFunction,
    LnFunction,
    Log10Function,
    LogFunction,
    MaxInRowFunction,
    MinInRowFunction,
    ModuleFunction,
    PiFunction,
    PowerFunction,
    QuotientFunction,
    RadiansFunction,
    RandomFunction,
    RoundDownFunction,
    RoundFunction,
    RoundUpFunction,
    SignFunction,
    SinFunction,
    SqrtFunction,
    TanFunction,
    TruncFunction,
)


/**
 * Entries appear under the primitiveFunctions heading in this order.
 */
val primitiveFunctions: List<FunctionDeclaration> = listOf(
    AtFunction,
    CoalesceFunction,
    IfFunction,
    IsMissingFunction,
    IsNullFunction,
    RowNumFunction,
)

/**
 * Entries appear under the stringFunctions heading in this order, which is the last category
 * written.
 */
val stringFunctions: List<FunctionDeclaration> = listOf(
    ArrayToStringFunction,
    CompareStringFunction,
    ConcatFunction,
    ContainsFunction,
    CountMatchesRegexpFunction,
    CountMatchesStringFunction,
    EndsWithRegexpFunction,
    EndsWithStringFunction,
    ExtractFunction,
    FindMatchesOfRegexpFunction,
    FindMatchesOfStringFunction,
    FindMatchOfRegexpFunction,
    FindMatchOfStringFunction,
    InFunction,
    LeftFunction,
    LengthFunction,
    LowerFunction,
    MatchesFunction,
    PadFunction,
    ProperFunction,
    RemoveSymbolsFunction,
    RemoveWhitespacesFunction,
    RepeatFunction,
    ReplaceRegexpFunction,
    ReplaceStringFunction,
    ReverseFunction,
    RightFunction,
    SpacesFunction,
    SplitByRegexpFunction,
    SplitByRegexpNonJsonFunction,
    SplitByStringFunction,
    SplitByStringNonJsonFunction,
    StartsWithRegexpFunction,
    StartsWithStringFunction,
    StuffFunction,
    SubstringDelimiterFunction,
    SubstringFunction,
    SubstringRegexpDelimiterFunction,
    TrimFunction,
    UpperFunction,
)

/**
 * Writes the schema of all known functions to app-expressions-schema.yml, replacing any existing file.
 */
fun main(args: Array<String>) {
    // The whole schema is built in memory before the file is touched, so an exception thrown while
    // generating it leaves any existing file in place.
    val sb = StringBuilder()
    printFunctionsSchema(sb)
    val text: String = sb.toString()

    // A relative path, so the file lands in the JVM's current working directory.
    val path = Paths.get("app-expressions-schema.yml")
    // Files.createFile throws if the file already exists, so an old copy must be deleted first.
    if (Files.exists(path)) {
        Files.delete(path)
    }
    Files.createFile(path)
    // Kotlin's writeText encodes as UTF-8 unless another charset is passed.
    path.writeText(text)
}

/**
 * Emits the top-level functions key, then one two-space heading per category, each followed by its
 * functions at four spaces. A category whose list is empty would leave its heading with no
 * children, which a YAML reader treats as null.
 */
fun printFunctionsSchema(sb: StringBuilder) {
    sb.appendLine("functions:")
    sb.appendLine(" ".repeat(2) + "aggregationFunctions:")
    aggregationFunctions.forEach { func ->
        printFunctionDeclaration(sb, func)
    }
    sb.appendLine(" ".repeat(2) + "convertFunctions:")
    convertFunctions.forEach { func ->
        printFunctionDeclaration(sb, func)
    }
    sb.appendLine(" ".repeat(2) + "datetimeFunctions:")
    datetimeFunctions.forEach { func ->
        printFunctionDeclaration(sb, func)
    }
    sb.appendLine(" ".repeat(2) + "mathFunctions:")
    mathFunctions.forEach { func ->
        printFunctionDeclaration(sb, func)
    }
    sb.appendLine(" ".repeat(2) + "primitiveFunctions:")
    primitiveFunctions.forEach { func ->
        printFunctionDeclaration(sb, func)
    }
    sb.appendLine(" ".repeat(2) + "stringFunctions:")
    stringFunctions.forEach { func ->
        printFunctionDeclaration(sb, func)
    }
}

/**
 * Each function becomes a map keyed by its declaration's fully qualified class name, for example
 * ai.garrovio.expressions.functions.math.AbsFunction at four spaces. qualifiedName is null for
 * anonymous or local classes, and string concatenation then renders the key as null. Under that
 * key, arguments and examples nest at six, eight and ten spaces.
 */
private fun printFunctionDeclaration(sb: StringBuilder, func: FunctionDeclaration) {
    sb.appendLine(" ".repeat(4) + func::class.qualifiedName + ":")
    sb.appendLine(" ".repeat(6) + "arguments:")
    // Arguments are printed in the order getArguments returns them, one key per argument name.
    func.getArguments().forEach {
        // removeSurrounding strips one bracket pair only when both ends are present: [value]
        // becomes value, but [value is kept as it is.
        sb.appendLine(" ".repeat(8) + it.name.removeSurrounding("[", "]") + ":")
        // Every square bracket in the description is removed, not only the outer pair: "see [x]
        // and [y]" becomes "see x and y".
        sb.appendLine(" ".repeat(10) + "description: ${it.argumentDescription.replace("[", "").replace("]", "")}")
        // Decided by the argument's runtime type, not by any field on it.
        sb.appendLine(" ".repeat(10) + "isVarArg: ${it is VarargFunctionArgument}")
        // Required-ness is inferred only from a missing default. An argument whose defaultValue is
        // 0 prints isRequired: false and defaultValue: 0. One with a null default prints
        // isRequired: true.
        sb.appendLine(" ".repeat(10) + "isRequired: ${it.defaultValue == null}")
        // With a null default, the safe call yields null and the template writes the literal text
        // null.
        sb.appendLine(" ".repeat(10) + "defaultValue: ${it.defaultValue?.toString()}")
        // The type set is written using its own toString, without quoting.
        sb.appendLine(" ".repeat(10) + "acceptableTypes: ${it.typeSet}")
    }

    // All values from here on are interpolated unquoted and unescaped, so each is written exactly
    // as its toString produces it.
    sb.appendLine(" ".repeat(6) + "returnType: ${func.retType}")
    sb.appendLine(" ".repeat(6) + "isPure: ${func.isPure()}")
    // Set by checking the declaration's type against AggregationFunctionDeclaration. It is
    // independent of which category list the function was placed in.
    sb.appendLine(" ".repeat(6) + "isAggregation: ${func is AggregationFunctionDeclaration}")
    sb.appendLine(" ".repeat(6) + "isSystemFunction: ${func.isSystemFunction()}")
    // Brackets are stripped from the complex description in the same way as from argument
    // descriptions.
    sb.appendLine(" ".repeat(6) + "description: ${func.getComplexDescription().text.replace("[", "").replace("]","")}")
    // The signature text is written verbatim; unlike the descriptions, its brackets are kept.
    sb.appendLine(" ".repeat(6) + "signature: ${func.getSignature().text}")
    // The example key is written only when exampleSize reports at least one example, so functions
    // without examples have no example entry at all.
    if (func.exampleSize() > 0) {
        sb.appendLine(" ".repeat(6) + "example:")
        func.getExamples().forEach { example ->
            sb.appendLine(" ".repeat(8) + "${example.name}:")
            // The example text, the expression and the expected result are each written on one
            // line as their string forms.
            sb.appendLine(" ".repeat(10) + "example: ${example.example}")
            sb.appendLine(" ".repeat(10) + "expression: ${example.expression}")
            sb.appendLine(" ".repeat(10) + "result: ${example.result}")
        }
    }
}
