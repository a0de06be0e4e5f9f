package ai.garrovio.graph.nodes.dictionary
