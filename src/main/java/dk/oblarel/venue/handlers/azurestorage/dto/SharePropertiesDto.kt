/*
 * Maps a share's Properties XML element onto an immutable data class using Simple XML. Each
 * property is read from the child element named in its annotation. Simple XML builds the object
 * through the constructor, so every property has both a field annotation and a param annotation.
 * The two annotations on each property must name the same element and use the same required flag
 * so the library can match them.
 */
package dk.oblarel.venue.handlers.azurestorage.dto

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * The root is not strict, so unknown child elements are skipped. Last-Modified, Etag and Quota are
 * required: if one is missing, parsing fails, and Quota must be integer text. The other elements
 * may be absent and are then left null. Timestamps are kept as raw strings.
 */
@Root(name = "Properties", strict = false)
data class SharePropertiesDto(
    @field:Element(name = "Last-Modified")
    @param:Element(name = "Last-Modified")
    val lastModified: String,
    @field:Element(name = "Etag")
    @param:Element(name = "Etag")
    val etag: String,
    @field:Element(name = "Quota")
    @param:Element(name = "Quota")
    val quota: Int,
    @field:Element(name = "AccessTier", required = false)
    @param:Element(name = "AccessTier", required = false)
    val accessTier: String?,
    @field:Element(name = "ProvisionedIops", required = false)
    @param:Element(name = "ProvisionedIops", required = false)
    val provisionedIops: Int?,
    @field:Element(name = "ProvisionedIngressMBps", required = false)
    @param:Element(name = "ProvisionedIngressMBps", required = false)
    val provisionedIngressMBps: Int?,
    @field:Element(name = "ProvisionedEgressMBps", required = false)
    @param:Element(name = "ProvisionedEgressMBps", required = false)
    val provisionedEgressMBps: Int?,
    @field:Element(name = "NextAllowedQuotaDowngradeTime", required = false)
    @param:Element(name = "NextAllowedQuotaDowngradeTime", required = false)
    val nextAllowedQuotaDowngradeTime: String?,
    @field:Element(name = "DefaultEncryptionScope", required = false)
    @param:Element(name = "DefaultEncryptionScope", required = false)
    val defaultEncryptionScope: String?,
    @field:Element(name = "DenyEncryptionScopeOverride", required = false)
    @param:Element(name = "DenyEncryptionScopeOverride", required = false)
    val denyEncryptionScopeOverride: Boolean?,
)
