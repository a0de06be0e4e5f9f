package ai.garrovio.graph.declared.commit
