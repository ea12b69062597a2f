package alnera.ru.ctv.Analystic.PlayerAnalystic.AnalysticData;

/**
 * The player data that Reporter turns into JSON. Nothing fills it yet, so it has no fields.
 */
public class ReporterData {
}
