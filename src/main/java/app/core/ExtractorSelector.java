/*
 * Picks the first extractor whose sniff accepts the input, initialises it with the shared output
 * and caches it, so later calls return it without sniffing again; if none accepts, it throws a
 * ParserException naming every candidate.
 */
package app.core;

import java.io.EOFException;

import app.text.TextJoiner;

public final class ExtractorSelector {
    public final Extractor[] extractors;
    public Extractor cachedExtractor;
    public final ExtractorOutput output;

    public ExtractorSelector(Extractor[] extractors, ExtractorOutput output) {
        this.extractors = extractors;
        this.output = output;
    }

    public final Extractor selectExtractor(ExtractorInput input) throws ParserException, InterruptedException {
        if (cachedExtractor != null) {
            return cachedExtractor;
        }
        Extractor[] extractors = this.extractors;
        // Candidates are tried in array order, so an earlier extractor wins when several would
        // accept.
        for (Extractor extractor : extractors) {
            try {
                if (extractor.sniff(input)) {
                    cachedExtractor = extractor;
                    break;
                }
            } catch (EOFException e) {
                // Do nothing.
            } finally {
                // Resetting the peek position in finally lets the next candidate, or the chosen
                // extractor, start from the beginning of the stream whether the sniff matched,
                // failed or threw.
                input.peekPosition = 0;
            }
        }
        if (cachedExtractor == null) {
            int apiLevel = PlatformInfo.apiLevel;
            StringBuilder builder = new StringBuilder();
            // Joins the simple class names with ", " and no trailing separator, e.g.
            // "FooExtractor, BarExtractor".
            for (int i = 0; i < extractors.length; i++) {
                builder.append(extractors[i].getClass().getSimpleName());
                if (i < extractors.length - 1) {
                    builder.append(", ");
                }
            }
            throw new ParserException(TextJoiner.join(
                    "None of the available extractors (", builder.toString(), ") could read the stream."));
        }
        // init runs only on the call that selects an extractor; later calls return early above.
        cachedExtractor.init(output);
        return cachedExtractor;
    }
}
