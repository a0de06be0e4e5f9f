package ai.garrovio.graph.nodes.descriptors
