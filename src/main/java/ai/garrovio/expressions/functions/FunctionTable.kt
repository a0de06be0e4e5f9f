/*
 * Indexes a collection of function declarations by name twice, once as spelled and once
 * lower-cased, so a lookup resolves an exact spelling first and falls back to a case-insensitive
 * match. Called with no argument, the table covers the built-in catalogue held in the companion;
 * given another collection, as the empty provider does with an empty list, it covers exactly those
 * declarations. Both maps are built once in the constructor and never changed afterwards, so each
 * lookup costs at most two map reads. The table does not override appendHash, so its hash comes
 * from the interface default, which reads names through getFunctions.
 */
package ai.garrovio.expressions.functions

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

/** The provider of all built-in functions ([allFunctions]), or of the given [functions]. */
class FunctionTable(functions: Collection<FunctionDeclaration> = allFunctions) : FunctionDeclarationProvider {
    /**
     * Maps each declared name to its declaration. associateBy keeps the last declaration for a
     * repeated name, while that entry stays at the position where the name first appeared, so
     * iteration order follows the input list. For example, a list of A, B and A2, where A and A2
     * share a name, yields two entries in the order A2, B.
     */
    private val byName = functions.associateBy { it.name }
    /**
     * Maps the lower-cased name to its declaration for the case-insensitive fallback. lowercase()
     * uses the invariant locale, so keys do not depend on the platform's default language. Two
     * names that differ only in case collapse into one key here and the later one in the list
     * wins, while the exact map still tells them apart.
     */
    private val byLowerName = functions.associateBy { it.name.lowercase() }

    /**
     * Tries the exact spelling first, so a declared name always finds its own declaration even
     * when another name differs from it only in case. Only on a miss is the requested name
     * lower-cased and looked up again. Example: "Sum" hits byName directly; "SUM" and "sum" miss
     * it, become "sum" and find the declaration named Sum in byLowerName. An unknown name, or any
     * name on a table built from an empty list, returns null rather than throwing.
     */
    override fun getFunction(name: String): FunctionDeclaration? = byName[name] ?: byLowerName[name.lowercase()]

    /**
     * Returns the exact-name map's values, so each distinct name appears once, in the order it
     * first appeared in the input. This order feeds the provider hash, which reads names from
     * here.
     */
    override fun getFunctions(): Collection<FunctionDeclaration> = byName.values

    /**
     * Holds the built-in catalogue shared by every table created without an argument.
     */
    companion object {
        /**
         * Every built-in declaration, in the same grouping as the imports: aggregation,
         * conversion, date and time, math, primitive, string. A new built-in has to be imported
         * and added here before default tables can find it. The provider hash walks names in this
         * order, so reordering or inserting entries changes the hash of default tables even when
         * the set of functions stays the same. A second entry with an existing name would replace
         * the first in both maps.
         */
        val allFunctions: List<FunctionDeclaration> = listOf(
            AnyFunction, AnyIfFunction, ArrayFunction, ArrayIfFunction, AvgFunction, AvgIfFunction, CountAFunction,
            CountFunction, CountIfFunction, CountUniqueFunction, MaxFunction, MaxIfFunction, MedianFunction,
            MedianIfFunction, MinFunction, MinIfFunction, ModeFunction, ModeIfFunction, PercentileFunction,
            QuartileFunction, StdDevFunction, StdDevIfFunction, SumFunction, SumIfFunction, SumProductFunction,
            VarianceFunction, VarianceIfFunction, ArrayToJsonFunction, ToArrayFunction, ToBooleanFunction,
            ToDateFunction, ToDateTimeFunction, ToDecimalFunction, ToIntegerFunction, ToObjectFunction,
            ToStringFunction, ToTimeFunction, DateAdd2Function, DateAddFunction, DateDiff2Function,
            DateDiffFunction, DateFromPartsFunction, DateFunction, DateTimeFromPartsFunction, DateTimeFunction,
            DateTruncFunction, DayNameFunction, DayOfMonthFunction, DayOfWeekFunction, DayOfYearFunction,
            EpochFunction, FormatFunction, HourFunction, MinuteFunction, MonthFunction, MonthNameFunction,
            NowFunction, QuarterFunction, SecondFunction, TimeFromPartsFunction, TimeFunction, TodayFunction,
            WeekFunction, YearFunction, AbsFunction, AcosFunction, AsinFunction, Atan2Function, AtanFunction,
            AvgInRowFunction, CeilingFunction, CosFunction, CotFunction, DegreesFunction, ExpFunction,
            FloorFunction, IsEvenFunction, IsOddFunction, LnFunction, Log10Function, LogFunction, MaxInRowFunction,
            MinInRowFunction, ModuleFunction, PiFunction, PowerFunction, QuotientFunction, RadiansFunction,
            RandomFunction, RoundDownFunction, RoundFunction, RoundUpFunction, SignFunction, SinFunction,
            SqrtFunction, TanFunction, TruncFunction, AtFunction, CoalesceFunction, IfFunction, IsMissingFunction,
            IsNullFunction, RowNumFunction, ArrayToStringFunction, CompareStringFunction, ConcatFunction,
            ContainsFunction, CountMatchesRegexpFunction, CountMatchesStringFunction, EndsWithRegexpFunction,
            EndsWithStringFunction, ExtractFunction, FindMatchOfRegexpFunction, FindMatchOfStringFunction,
            FindMatchesOfRegexpFunction, FindMatchesOfStringFunction, InFunction, LeftFunction, LengthFunction,
            LowerFunction, MatchesFunction, PadFunction, ProperFunction, RemoveSymbolsFunction,
            RemoveWhitespacesFunction, RepeatFunction, ReplaceRegexpFunction, ReplaceStringFunction,
            ReverseFunction, RightFunction, SpacesFunction, SplitByRegexpFunction, SplitByRegexpNonJsonFunction,
            SplitByStringFunction, SplitByStringNonJsonFunction, StartsWithRegexpFunction, StartsWithStringFunction,
            StuffFunction, SubstringDelimiterFunction, SubstringFunction, SubstringRegexpDelimiterFunction,
            TrimFunction, UpperFunction,
        )
    }
}
