/*
 * Passes each createExtractor call, arguments unchanged, to one DefaultHlsExtractorFactory, adding
 * no decryption step.
 */
package com.panaccess.android.exoplayer;

import android.net.Uri;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaChunkExtractor;
import com.google.android.exoplayer2.util.TimestampAdjuster;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Panaccess SDK's HLS extractor factory: there is nothing to decrypt here, so
 * every chunk goes to ExoPlayer's own DefaultHlsExtractorFactory.
 */
public class PanHlsExtractorFactory implements HlsExtractorFactory {
    private final DefaultHlsExtractorFactory delegate = new DefaultHlsExtractorFactory();

    @Override
    public HlsMediaChunkExtractor createExtractor(Uri uri, Format format, List<Format> muxedCaptionFormats,
            TimestampAdjuster timestampAdjuster, Map<String, List<String>> responseHeaders,
            ExtractorInput sniffingExtractorInput) throws IOException {
        return delegate.createExtractor(uri, format, muxedCaptionFormats, timestampAdjuster, responseHeaders,
                sniffingExtractorInput);
    }
}
