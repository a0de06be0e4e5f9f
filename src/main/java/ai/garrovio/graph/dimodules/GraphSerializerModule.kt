/*
 * Builds one kotlinx.serialization module that maps each polymorphic base type to its concrete
 * subclasses, then exposes it through a Kodein DI module along with Json, Cbor and ProtoBuf
 * formats. The serializers module is created lazily and bound as a singleton, so all three formats
 * resolve polymorphic values through the same registrations. Each format is also a singleton and
 * gets the module with instance(), so the SerializersModule binding has to live in the same
 * container as the format bindings. Json is set up for tolerant decoding, while the binary formats
 * leave out default values when encoding.
 */
package ai.garrovio.graph.dimodules

import ai.garrovio.core.graph.introspection.field.AIFieldDeclaration
import ai.garrovio.core.graph.introspection.field.FieldInfo
import ai.garrovio.core.table.BooleanTableColumn
import ai.garrovio.core.table.CellView
import ai.garrovio.core.table.FloatTableColumn
import ai.garrovio.core.table.IntTableColumn
import ai.garrovio.core.table.ProvidedCellView
import ai.garrovio.core.table.StringTableColumn
import ai.garrovio.core.table.TableColumn
import ai.garrovio.expressions.graph.values.ArrayValue
import ai.garrovio.expressions.graph.values.EnumValue
import ai.garrovio.expressions.graph.values.ObjectValue
import ai.garrovio.expressions.graph.values.PrimitiveValue
import ai.garrovio.expressions.graph.values.Value
import ai.garrovio.graph.introspection.base.IntrospectionRoot
import ai.garrovio.types.api.sources.CsvDataSourceProperties
import ai.garrovio.types.api.sources.DataSourceProperties
import ai.garrovio.types.api.sources.EmptyDataSourceProperties
import ai.garrovio.types.api.sources.XlsDataSourceProperties
import ai.garrovio.types.connectors.PostgreSQLTestConnectionMeta
import ai.garrovio.types.connectors.SnowflakeTestConnectionMeta
import ai.garrovio.types.connectors.TestConnectionMeta
import ai.garrovio.types.graph.expression.ArrayType
import ai.garrovio.types.graph.expression.FieldElement
import ai.garrovio.types.graph.expression.FieldType
import ai.garrovio.types.graph.expression.ObjectType
import ai.garrovio.types.graph.expression.PrimitiveType
import ai.garrovio.types.graph.expression.SemanticType
import ai.garrovio.types.graph.field.CompiledField
import ai.garrovio.types.graph.field.IGarrovioField
import ai.garrovio.types.graph.field.IGarrovioFieldWithDescription
import ai.garrovio.types.graph.settings.flow.FlowSettings
import ai.garrovio.types.graph.settings.flow.FlowSettingsImpl

import kotlinx.serialization.cbor.Cbor
import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic
import kotlinx.serialization.protobuf.ProtoBuf

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.singleton

/**
 * Because of by lazy, neither this module nor IntrospectionRoot.nodeSerializers is read until the
 * SerializersModule singleton below is first resolved. The node serializers are merged in first,
 * and the blocks that follow add the other polymorphic registrations.
 */
private val garrovioSerializersModule: SerializersModule by lazy {
    val nodeSerializers = IntrospectionRoot.nodeSerializers
    SerializersModule {
        include(nodeSerializers)
        // A property declared as FieldType can be decoded only as one of the four subclasses
        // listed here. Any other runtime subclass has no registered serializer under this base.
        polymorphic(FieldType::class) {
            subclass(PrimitiveType::class, PrimitiveType.serializer())
            subclass(ObjectType::class, ObjectType.serializer())
            subclass(ArrayType::class, ArrayType.serializer())
            subclass(SemanticType::class, SemanticType.serializer())
        }
        polymorphic(Value::class) {
            subclass(PrimitiveValue::class, PrimitiveValue.serializer())
            subclass(ObjectValue::class, ObjectValue.serializer())
            subclass(ArrayValue::class, ArrayValue.serializer())
            subclass(EnumValue::class, EnumValue.serializer())
        }
        polymorphic(TableColumn::class) {
            subclass(StringTableColumn::class, StringTableColumn.serializer())
            subclass(IntTableColumn::class, IntTableColumn.serializer())
            subclass(FloatTableColumn::class, FloatTableColumn.serializer())
            subclass(BooleanTableColumn::class, BooleanTableColumn.serializer())
        }
        polymorphic(CellView::class) {
            subclass(ProvidedCellView::class, ProvidedCellView.serializer())
        }
        polymorphic(FlowSettings::class) {
            subclass(FlowSettingsImpl::class, FlowSettingsImpl.serializer())
        }
        polymorphic(DataSourceProperties::class) {
            subclass(XlsDataSourceProperties::class, XlsDataSourceProperties.serializer())
            subclass(CsvDataSourceProperties::class, CsvDataSourceProperties.serializer())
            subclass(EmptyDataSourceProperties::class, EmptyDataSourceProperties.serializer())
        }
        polymorphic(TestConnectionMeta::class) {
            subclass(SnowflakeTestConnectionMeta::class, SnowflakeTestConnectionMeta.serializer())
            subclass(PostgreSQLTestConnectionMeta::class, PostgreSQLTestConnectionMeta.serializer())
        }
        polymorphic(IGarrovioField::class) {
            subclass(AIFieldDeclaration::class, AIFieldDeclaration.serializer())
            subclass(CompiledField::class, CompiledField.serializer())
            subclass(FieldElement::class, FieldElement.serializer())
            subclass(FieldInfo::class, FieldInfo.serializer())
        }
        // Each polymorphic base keeps its own subclass table, so classes already listed under
        // IGarrovioField must be listed again here to decode through this base.
        polymorphic(IGarrovioFieldWithDescription::class) {
            subclass(AIFieldDeclaration::class, AIFieldDeclaration.serializer())
            subclass(FieldElement::class, FieldElement.serializer())
        }
    }
}

/**
 * A Json, Cbor or ProtoBuf instance built outside this DI module does not see the polymorphic
 * registrations unless it is given the same SerializersModule.
 */
val graphSerializerModule =
    DI.Module("graphSerializerModule") {
        // The singleton hands back the one lazily built module, so every format below shares the
        // same instance.
        bind<SerializersModule>() with singleton { garrovioSerializersModule }

        bind<Json>() with
            singleton {
                Json {
                    // Polymorphic values are written as a two-element array, the serial name
                    // followed by the object. For example, an ObjectType held in a FieldType
                    // property becomes [name, {...}] rather than an object with a type key.
                    useArrayPolymorphism = true
                    serializersModule = instance()
                    prettyPrint = false
                    // Maps whose keys are not primitives are encoded as a flat array that
                    // alternates keys and values, instead of failing.
                    allowStructuredMapKeys = true
                    ignoreUnknownKeys = true
                    // When a JSON null meets a non-nullable property that has a default, or an
                    // unknown enum name appears, the property's default is used instead of
                    // throwing.
                    coerceInputValues = true
                    isLenient = true
                    // Json writes defaults, but Cbor and ProtoBuf below do not. Payloads produced
                    // by those two therefore depend on the reader having the same default values.
                    encodeDefaults = true
                    decodeEnumsCaseInsensitive = true
                }
            }

        // The Cbor format drops unknown keys when decoding. With encodeDefaults off, properties
        // that equal their defaults are omitted from the output.
        bind<Cbor>() with
            singleton {
                Cbor {
                    serializersModule = instance()
                    ignoreUnknownKeys = true
                    encodeDefaults = false
                }
            }

        // ProtoBuf uses the same polymorphic registrations. It also omits defaulted properties, so
        // a reader restores them from the class defaults.
        bind<ProtoBuf>() with
            singleton {
                ProtoBuf {
                    serializersModule = instance()
                    encodeDefaults = false
                }
            }
    }
