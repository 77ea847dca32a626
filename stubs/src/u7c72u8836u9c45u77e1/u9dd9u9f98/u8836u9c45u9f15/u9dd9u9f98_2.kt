// Stand-in for an outside class in a hidden package. MainActivityZs only declares a nullable field
// of its nested type and never sets or reads it, so the types are all it needs.
package u7c72u8836u9c45u77e1.u9dd9u9f98.u8836u9c45u9f15

class u9dd9u9f98_2 {
    class u7cf4u8836u7ac8u98b1u7675u7c72u9f15u7675u7c3e
}
