package image.loader;

/**
 * Implemented by screens that own an image fetcher, so adapters can draw pictures through it.
 */
public interface ImageLoader {
    ImageFetcher getImageFetcher();
}
