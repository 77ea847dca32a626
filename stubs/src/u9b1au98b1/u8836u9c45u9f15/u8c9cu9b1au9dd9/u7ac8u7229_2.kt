// Stand-in for an outside interface in a hidden package: the callback SplashActivityZs gives to the
// permission requester. It gets the answer once the user has answered; 鬚鬚鷙貜籲 is true when every
// permission asked for was granted (the branch commented "权限同意").
package u9b1au98b1.u8836u9c45u9f15.u8c9cu9b1au9dd9

fun interface u7ac8u7229_2 {
    fun onAnswer(answer: Answer)

    class Answer(val 鬚鬚鷙貜籲: Boolean)
}
