package ai.garrovio.types.connectors

/** Parameters to test a database connection with. Serialized polymorphically. */
interface TestConnectionMeta
