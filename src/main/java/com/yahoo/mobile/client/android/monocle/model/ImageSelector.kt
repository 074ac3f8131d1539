/*
 * Resolves a product's images through a fallback chain and trims the result to a limit, and
 * getImageUrl reads the first image's url from that result. Single url sources are wrapped so that
 * every path yields a list of image dimensions.
 */
package com.yahoo.mobile.client.android.monocle.model

/**
 * Selects the images of an [MNCProduct] from its multi images, its images, its image uri or its image url,
 * whichever is found first.
 */
object ImageSelector {
    private fun MNCImageDimensions?.dimension(index: Int): MNCImage? = this?.dimensions?.getOrNull(index)

    private fun wrapImage(url: String) = MNCImage.Builder().setUrl(url).build()

    private fun wrapImageDimensions(image: MNCImage) = MNCImageDimensions.Builder().addImageDimension(image).build()

    private fun wrapList(dimensions: MNCImageDimensions) = listOf(dimensions)

    @JvmStatic
    fun MNCProduct.getImageUrl(): String? = getImages(1).image(0).dimension(0)?.url

    @JvmStatic
    @JvmOverloads
    fun MNCProduct.getImages(limit: Int = Integer.MAX_VALUE): List<MNCImageDimensions> {
        // Example: with no multi images, an empty _images and imgUri set, the result is one entry
        // wrapping imgUri; imageUrl is read only when imgUri is null.
        return (getMultiImagesOrNull() ?: getImagesOrNull() ?: this.imgUri?.
        let { wrapImage(it)?.let { wrapImageDimensions(it)?.let { wrapList(it) } } } ?: imageUrl?.
        let { wrapImage(it)?.let { wrapImageDimensions(it)?.let { wrapList(it) } } } ?: listOf()).take(limit)
    }

    /**
     * Keeps at most the first entry.
     */
    private fun MNCProduct.getImagesOrNull(): List<MNCImageDimensions>? = _images.take(1).let { if (it.isEmpty()) null else it }

    private fun MNCProduct.getMultiImagesOrNull(): List<MNCImageDimensions>? = multiImages?.
            images?.takeIf { it.isNotEmpty() }

    private fun List<MNCImageDimensions>?.image(index: Int): MNCImageDimensions? = this?.getOrNull(index)
}
