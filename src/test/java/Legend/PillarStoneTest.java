package Legend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import robocode.BattleResults;
import robocode.control.BattleSpecification;
import robocode.control.BattlefieldSpecification;
import robocode.control.RobocodeEngine;
import robocode.control.events.BattleAdaptor;
import robocode.control.events.BattleCompletedEvent;
import robocode.control.events.TurnEndedEvent;
import robocode.control.snapshot.IBulletSnapshot;
import robocode.control.snapshot.IRobotSnapshot;
import robocode.control.snapshot.ITurnSnapshot;
import robocode.control.snapshot.RobotState;

// Real Robocode battles of the compiled robot, loaded from the robots folder that the pom names.
public class PillarStoneTest {
	// Hands each turn to the test, fails on an exception in PillarStone's console, and gives its results.
	static BattleResults battle(String enemy, int rounds, Consumer<ITurnSnapshot> turn) {
		RobocodeEngine engine = new RobocodeEngine(new File("target"));
		// A one-element array lets the anonymous listener store the results. runBattle is called
		// with wait set to true, so the listener has filled it before this method reads it.
		BattleResults[] results = new BattleResults[1];
		StringBuilder errors = new StringBuilder();
		engine.addBattleListener(new BattleAdaptor() {
			public void onTurnEnded(TurnEndedEvent e) {
				// Index 0 is taken to be PillarStone, which is named first in the repository
				// selection. The check on the team leader name below confirms this for the
				// results.
				String out = e.getTurnSnapshot().getRobots()[0].getOutputStreamSnapshot();
				if (out.contains("Exception")) errors.append(out);
				turn.accept(e.getTurnSnapshot());
			}
			public void onBattleCompleted(BattleCompletedEvent e) {
				results[0] = e.getIndexedResults()[0];
			}
		});
		try {
			engine.runBattle(new BattleSpecification(rounds, new BattlefieldSpecification(800, 600),
					engine.getLocalRepository("Legend.PillarStone*," + enemy)), true);
		} finally {
			// Closing in finally shuts the engine down even when runBattle throws.
			engine.close();
		}
		assertEquals("", errors.toString());
		// getIndexedResults is ordered by robot index rather than rank, so this checks that slot 0
		// really holds PillarStone.
		assertEquals("Legend.PillarStone*", results[0].getTeamLeaderName());
		return results[0];
	}

	@Test
	public void targetingWinsEveryRoundAgainstSittingDuck() {
		BattleResults me = battle("sample.SittingDuck", 3, t -> {});
		// getFirsts counts rounds finished in first place, so 3 means each of the three rounds was
		// won.
		assertEquals(3, me.getFirsts());
		assertTrue(me.getBulletDamage() > 0);
	}

	@Test
	public void bulletPowerFollowsHitsMissesAndAWeakEnemy() {
		// all powers fired, and those fired while PillarStone was under 3 energy
		Set<Double> powers = new HashSet<>(), nearlyDisabled = new HashSet<>();
		Set<String> bullets = new HashSet<>();
		double[] energy = {100};
		battle("sample.Walls", 10, t -> {
			for (IBulletSnapshot b : t.getBullets())
				if (b.getOwnerIndex() == 0 && !b.isExplosion() && bullets.add(t.getRound() + " " + b.getBulletId())) {
					powers.add(b.getPower());
					// energy still holds the previous turn's value, because it is updated only
					// after the bullets are scanned. The check therefore sees PillarStone's energy
					// before the shot.
					if (energy[0] < 3) nearlyDisabled.add(b.getPower());
				}
			energy[0] = t.getRobots()[0].getEnergy();
		});
		assertTrue(powers.containsAll(Set.of(3.0, 2.5, 0.1)), powers.toString());
		// Any shot fired under 3 energy must be at most 0.1.
		assertTrue(nearlyDisabled.stream().allMatch(p -> p <= .1), nearlyDisabled.toString());
	}

	@Test
	public void evasionMovesOnlyOnTheEnemysShotsAndKeepsOffTheWalls() {
		Pattern origin = Pattern.compile("originX = (\\S+)\\s+originY = (\\S+)");
		// per round: a wave seen yet; in all: origins on the enemy, moves before a wave, moves after, wall hits
		int[] round = {-1, 0}, seen = new int[4];
		battle("sample.Fire", 10, t -> {
			IRobotSnapshot me = t.getRobots()[0], enemy = t.getRobots()[1];
			// round[1] is reset at each new round, so each moving turn is sorted by whether a wave
			// was logged earlier in that round.
			if (t.getRound() != round[0]) {
				round[0] = t.getRound();
				round[1] = 0;
			}
			// Turns after the enemy's death are skipped, so the victory move is not counted as
			// evasion.
			if (enemy.getState() == RobotState.DEAD) return;
			Matcher m = origin.matcher(me.getOutputStreamSnapshot());
			while (m.find()) {
				round[1] = 1;
				// A logged origin within 1 of the enemy's current position counts as one on the
				// enemy. For example, originX 400.3 against an enemy at X 400.0, with equal Y,
				// gives a distance of 0.3.
				if (Math.hypot(Double.parseDouble(m.group(1)) - enemy.getX(), Double.parseDouble(m.group(2)) - enemy.getY()) < 1) seen[0]++;
			}
			// round[1] is 0 or 1, so this adds to seen[1] before any wave and to seen[2] after
			// one.
			if (me.getVelocity() != 0) seen[1 + round[1]]++;
			if (me.getOutputStreamSnapshot().contains("I hit a wall")) seen[3]++;
		});
		assertTrue(seen[0] > 0, "no wave origin on the enemy");
		assertEquals(0, seen[1], "moved before the enemy fired");
		assertTrue(seen[2] > 0, "never moved");
		assertTrue(seen[3] < 5, seen[3] + " wall hits");
	}

	@Test
	public void victoryDrivesAbout40AheadAndAtNoOtherTime() {
		// per round, the last position; the distance driven while the enemy lives and after it died
		double[] last = {-1, 0, 0}, moved = new double[2];
		battle("sample.SittingDuck", 3, t -> {
			IRobotSnapshot me = t.getRobots()[0];
			// Distance is added only between turns of the same round, so the jump to a new round's
			// start position is never counted.
			if (t.getRound() == last[0])
				moved[t.getRobots()[1].getState() == RobotState.DEAD ? 1 : 0] += Math.hypot(me.getX() - last[1], me.getY() - last[2]);
			last[0] = t.getRound(); last[1] = me.getX(); last[2] = me.getY();
		});
		assertEquals(0, moved[0], 1e-9);
		// Three rounds at about 40 each give 120, with 3 of total slack.
		assertEquals(3 * 40, moved[1], 3);
	}
}
