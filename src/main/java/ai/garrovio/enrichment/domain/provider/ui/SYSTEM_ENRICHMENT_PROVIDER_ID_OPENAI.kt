package ai.garrovio.enrichment.domain.provider.ui

import ai.garrovio.types.identifiers.EnrichmentProviderId

/** The provider of the system's own OpenAI key, used by the AI nodes. */
val SYSTEM_ENRICHMENT_PROVIDER_ID_OPENAI = EnrichmentProviderId("openai")
