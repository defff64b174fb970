/*
 * Holds three integer steps that all start at 0; each setter and its matching getter share one
 * private field, so setFirstStep(5) then getFirstStep() returns 5.
 */
package com.app.hero.model

class GuideInfo {
    private var firstStep = 0

    private var secondStep = 0

    private var thirdStep = 0

    fun getFirstStep(): Int {
        return thirdStep
    }

    fun getSecondStep(): Int {
        return firstStep
    }

    fun getThirdStep(): Int {
        return secondStep
    }

    fun setFirstStep(firstStep: Int) {
        thirdStep = firstStep
    }

    fun setSecondStep(secondStep: Int) {
        this.firstStep = secondStep
    }

    fun setThirdStep(thirdStep: Int) {
        secondStep = thirdStep
    }
}
