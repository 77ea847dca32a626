// Stand-in for an outside interface in a hidden package: HomeSection implements it and overrides
// isHeader ("header 和 content 共用bean"), telling day header rows from entry rows.
package u9dd9u9f98.u8c9cu9f47u8836u7675u9f15u8836u7c72u9f98.u8836u9c45u9f15.u8836u9c45u9f15.u8836u9c45u9f15.u8c9cu9f47u8836u7675u9f15u8836u7c72u9f98

interface u9b1au9b1au9dd9u8c9cu7c72 {
    var isHeader: Boolean
}
