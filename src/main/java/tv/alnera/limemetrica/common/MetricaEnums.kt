/*
 * Groups enums and one sealed class, each holding a fixed string label in value; several
 * companions map a boolean or a pair of flags onto one constant.
 */
package tv.alnera.limemetrica.common

class MetricaEnums {

    /**
     * Carries the same labels as Answer, so value alone does not tell the two apart.
     */
    enum class LoginByPINCode(val value: String) {
        Included("вкл"),
        Shutdown("выкл")
    }

    enum class BaseEnumTheme(val value: String) {
        System("системная"),
        Dark("темная"),
        Light("светлая")
    }

    enum class OnlineMode(val value: String) {
        Online("онлайн"),
        Demo("демо"),
        Archive("архив");

        companion object {
            /**
             * Checks demo first, so demo=true wins even when online is also true; both false gives
             * Archive.
             */
            fun getByBoolean(online: Boolean, demo: Boolean): OnlineMode {
                return when {
                    demo -> Demo
                    online -> Online
                    else -> Archive
                }
            }
        }
    }

    enum class Answer(val value: String) {
        Positive("вкл"),
        Negative("выкл");

        companion object {
            fun getByBoolean(state: Boolean): Answer {
                return if (state) Positive else Negative
            }
        }
    }

    enum class Reply(val value: String) {
        Positive("да"),
        Negative("нет");

        companion object {
            fun getByBoolean(state: Boolean): Reply {
                return if (state) Positive else Negative
            }
        }
    }

    enum class Time(val value: String) {
        Moscow("московское"),
        Local("местное");

        companion object {
            /**
             * A true flag selects Moscow time; false selects Local.
             */
            fun getByBoolean(state: Boolean): Time {
                return if (state) Moscow else Local
            }
        }
    }

    /**
     * Quality has no boolean helper; callers pick a constant directly.
     */
    enum class Quality(val value: String) {
        Auto("авто"),
        Low("низкое"),
        High("высокое")
    }

    /**
     * Unlike BaseEnumTheme, this sealed form lets the system variant embed a second BaseEnumTheme
     * label.
     */
    sealed class MetricaTheme(val value: String) {
        /**
         * Builds value as the shared prefix plus the wrapped theme's label, e.g. SystemTheme(Dark)
         * yields "системная:темная".
         */
        class SystemTheme(secondaryValue: BaseEnumTheme) : MetricaTheme("системная:${secondaryValue.value}")
        class DarkTheme : MetricaTheme("темная")
        class LightTheme : MetricaTheme("светлая")
    }

    enum class Profile(val value: String) {
        Base("основной"),
        Kids("детский"),
        Adult("взрослый")
    }

    enum class PinCode(val value: String) {
        Installed("установлен"),
        NotInstalled("не установлен")
    }

    enum class PromoAuthAction(val value: String) {
        Login("вход"),
        Register("регистрация")
    }

    enum class Orientation(val value: String) {
        Portrait("вертикальная"),
        Landscape("горизонтальная");

        companion object {
            /**
             * True maps to Portrait, false to Landscape.
             */
            fun getByBoolean(state: Boolean): Orientation {
                return if (state) Portrait else Landscape
            }
        }
    }
}
