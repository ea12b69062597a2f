package alnera.ru.ctv.Statitics.Common;

/**
 * The answers and choices that the settings and player reports carry.
 */
public class CommonEnums {

    public enum Answer {
        Positive,
        Negative,
    }

    public enum Quality {
        Auto,
        High,
        Low,
    }

    public enum UserTheme {
        System,
        Night,
    }

    public enum UserTime {
        Moscow,
        Local,
    }
}
