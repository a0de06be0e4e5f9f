package ai.garrovio.graph
