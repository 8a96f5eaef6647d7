// A stand-in for the chart library MPAndroidChart: the parts of a chart that VeDoThiActiviti sets.
package com.github.mikephil.charting.components

abstract class ComponentBase {
    var isEnabled = true
}

class Description : ComponentBase()

class Legend : ComponentBase()

class YAxis : ComponentBase()

class XAxis : ComponentBase() {
    var axisMinimum = 0f
}
