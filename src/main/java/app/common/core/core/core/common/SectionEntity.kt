package app.common.core.core.core.common

/**
 * A list row that is either a section header or an entry under one.
 */
interface SectionEntity {
    var isHeader: Boolean
}
