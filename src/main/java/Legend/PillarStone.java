/*
 * A Robocode robot that locks its radar on a scanned enemy, circles it side-on with wall
 * smoothing, fires with a lead for the enemy's sideways motion, and treats enemy energy drops as
 * shots. Each shot becomes an expanding wave that triggers short random moves. onScannedRobot
 * drives every step per scan: radar, body turn, firing, gun aim, position update, debug painting,
 * shot detection and wave update. The shared moveDirection is flipped by wall and bullet hits, and
 * both wall smoothing and wave dodging read it. bulletPower is set by hit and miss events and
 * lowered at low energy.
 */
package Legend;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import robocode.AdvancedRobot;
import robocode.BulletHitEvent;
import robocode.BulletMissedEvent;
import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.HitWallEvent;
import robocode.ScannedRobotEvent;
import robocode.WinEvent;
import robocode.util.Utils;

public class PillarStone extends AdvancedRobot {
	int scannedX = Integer.MIN_VALUE;
	int scannedY = Integer.MIN_VALUE;
	
	int myX = Integer.MIN_VALUE;
	int myY = Integer.MIN_VALUE;
	
	int moveDirection=1;
	int turnDirection=1;
	double bulletPower=3.0;
	double previousMovement=0.0;
	double previousEnergy=100.0;
	
	public double wallStick = 120;
	
	ArrayList<Wave> waveArray=new ArrayList<Wave>();

	public void run() {
		setAdjustRadarForGunTurn(true);
		setAdjustGunForRobotTurn(true);
		setBodyColor(new Color(0, 0, 71));
		setGunColor(new Color(255,255, 0));
		setRadarColor(new Color(255, 0, 0));
		setBulletColor(new Color(0,0, 71));
		setScanColor(new Color(0,199,51));
		while (true) {
			// A zero remaining radar turn means no lock is held, so the radar spins without end
			// until a scan arrives and onScannedRobot narrows it.
			if (getRadarTurnRemainingRadians() == 0.0)
				setTurnRadarRightRadians(Double.POSITIVE_INFINITY);
			execute();
		}
	}
	
	public void onScannedRobot(final ScannedRobotEvent e) {
	// Absolute bearing = direction towards enemy's coordinates
	// Bearing is relative to robot front
	    double absoluteBearing = e.getBearingRadians() + getHeadingRadians();
	    // Enemy velocity across our line of sight; a speed of 8 heading at right angles to the
	    // bearing gives 8, and heading straight at us gives 0.
	    double latVel = e.getVelocity() * Math.sin(e.getHeadingRadians() - absoluteBearing);
	    // Turning by bearing minus 90 degrees puts our body perpendicular to the enemy; a bearing
	    // of 30 gives a turn of -60.
	    double goalDirection = e.getBearing() - 90.0;

	    // The relative angle is multiplied by 36 so the radar overshoots and sweeps back across
	    // the enemy each tick; Robocode caps the actual radar turn per tick.
	    setTurnRadarRightRadians(6.0
	        * Utils.normalRelativeAngle(absoluteBearing - this.getRadarHeadingRadians()) * 6.0);
	    setTurnRightRadians(getWallSmoothedTurn(Math.toRadians(goalDirection)));

	    // Once set to 0.1, the power stays there until a bullet hit or miss event resets it.
	    if (e.getEnergy()<3 && getEnergy() > e.getEnergy())
		bulletPower=.1;
	    if (getEnergy()<3)
		bulletPower=.1;

	    // Fires along the gun's current heading, before this scan's aim below takes effect.
	    if (getGunHeat() == 0.0)
		fire(bulletPower);

	    // The lead is latVel/22 radians at 400 or more and latVel/15 closer, so a latVel of 8 adds
	    // about 0.36 or 0.53 rad.
	    if (e.getDistance()>=400){
		double gunTurn = Utils.normalRelativeAngle(absoluteBearing - getGunHeadingRadians()) + (latVel / 22.0);
		setTurnGunRightRadians(gunTurn);
	    }
	    else{
		double gunTurn = Utils.normalRelativeAngle(absoluteBearing - getGunHeadingRadians()) + (latVel / 15.0);
		setTurnGunRightRadians(gunTurn);
	    }
	    
	    // find our enemy's location:
	    double angle = Math.toRadians((getHeading() + e.getBearing()) % 360);
	    // Robocode headings start at north and run clockwise, so sine gives x and cosine gives y.
	    scannedX = (int)(getX() + Math.sin(angle) * e.getDistance());
	    scannedY = (int)(getY() + Math.cos(angle) * e.getDistance());
		
		// A point one unit from our centre toward the enemy, used as the end point of the painted
		// lines.
		myX = (int)(getX() + Math.sin(angle));
		myY = (int)(getY() + Math.cos(angle));
		force(e);
		
	    checkIfEnemyFired(e);
	    manageWaves();
	}

	/**
	 * Projects 200 px along heading plus turn, and widens the turn by 0.1 rad in moveDirection's
	 * sense until that end point lies at least 20 px inside every wall.
	 */
	public double getWallSmoothedTurn(double goalAngle){
	    double wallMargin = 20;
	    double turn = goalAngle;
	    double predictiveDistance = 200;
	    double ourHeading = getHeadingRadians();
	    
	    // Backing up travels opposite the heading, so the projection must be flipped.
	    if (moveDirection == -1) ourHeading += Math.PI;
	    
	    Rectangle2D.Double bounds = new Rectangle2D.Double(
	    		wallMargin, wallMargin,
	    		getBattleFieldWidth() - 2 * wallMargin, getBattleFieldHeight() - 2 * wallMargin);
	    
	    // keep turning until the projected position stays inside the field
	    while (true){
	    	double totalTurn = turn + ourHeading;
	    	double dXTravel = Math.sin(totalTurn) * predictiveDistance;
	    	double dYTravel = Math.cos(totalTurn) * predictiveDistance;
	    	
	    	double finishX = getX() + dXTravel;
	    	double finishY = getY() + dYTravel;
	    	
	    	if (bounds.contains(finishX, finishY)){
	    		return turn;
	    	}else{
	    		turn += 0.1 * moveDirection;
	    	}
	    }
	}
	public void onHitWall(final HitWallEvent e) {
		moveDirection = -moveDirection;
	out.println("I hit a wall");
	}
	public void onHitRobot(final HitRobotEvent e) {
	}
		public void onHitByBullet(HitByBulletEvent e){
		    moveDirection*=-1;
		}
		public void onBulletHit(final BulletHitEvent e) {
		 bulletPower = 3;
		}
	public void onBulletMissed(BulletMissedEvent e) {
		bulletPower=2.5;
	}
	public void onWin(WinEvent e) {
		setAhead(40);
	}
		
	/**
	 * Paints debug graphics: a line to the enemy, its distance and coordinates, a box around it,
	 * lines from the box to myX/myY, and red lines from us to each wall.
	 */
	public void force(final ScannedRobotEvent e) {
		Graphics g=getGraphics();
		double movingForce=0;
		if(e.getVelocity()>0) movingForce+=e.getVelocity();

		// Line from enemy to us
		g.setColor(Color.white);
		g.drawLine(scannedX, scannedY, (int)getX(), (int)getY());
		// Distance to enemy
		g.setColor(Color.cyan);
		g.drawString("DISTANCE  " + e.getDistance(), scannedX - 60, scannedY - 60);
		//Paint Enemy location
		g.setColor(Color.white);
		g.drawString("EnemyX  " + scannedX, 0, 50);
		g.drawString("EnemyY  " + scannedY, 0, 70);
		
	    g.drawRect(scannedX - 20, scannedY - 20, 40, 40);	    

	    g.setColor(Color.cyan);
	    g.drawLine(scannedX+20, scannedY+20, myX, myY);
	    g.drawLine(scannedX-20, scannedY-20, myX, myY);
	    g.setColor(Color.red);
	    g.drawLine((int)getX(), (int)getBattleFieldHeight(), (int)getX(), (int)getY()); 
	    g.drawLine((int)getX(), 0, (int)getX(), (int)getY());
	    g.drawLine((int)getBattleFieldWidth(), (int)getY(), (int)getX(), (int)getY());
	    g.drawLine(0, (int)getY(), (int)getX(), (int)getY());
}
	public void manageWaves(){
	    for(int i=0;i<waveArray.size();i++){
	        Wave w=waveArray.get(i);
	        w.move();
	        w.paint();
	        // A close wave starts a 20–120 px move in moveDirection, but only when no earlier move
	        // is still running.
	        if(w.isClose() && getDistanceRemaining()==0){
	        	setAhead((Math.random() * 100 + 20) * moveDirection);
	        }
	        if(w.isPast()){
	            waveArray.remove(w);
	            // Removal shifts later waves down one index, so i steps back to avoid skipping
	            // one.
	            i--;
	        }
	    }
	}
	public void checkIfEnemyFired(ScannedRobotEvent e){
	    double changeInEnergy = previousEnergy - e.getEnergy();
	    // A drop within the legal fire power range counts as a shot; going from 100 to 97.5 makes
	    // a power 2.5 wave.
	    if (changeInEnergy >= .1 && changeInEnergy <= 3){
	        // This must be a shot!
	        Wave w = new Wave(e, changeInEnergy);
	        waveArray.add(w);
	    }
	    previousEnergy = e.getEnergy();
	}
	public double retrieveX(final ScannedRobotEvent e){
		double edir=getHeadingRadians() + e.getBearingRadians();
		return getX() + Math.sin(edir) * e.getDistance();
	}
	public double retrieveY(final ScannedRobotEvent e){
		double edir=getHeadingRadians() + e.getBearingRadians();
		return getY() + Math.cos(edir) * e.getDistance();
	}  
	public class Wave {
		double distanceFromOrigin = 0;
		double waveSpeed;
		ScannedRobotEvent e;
		double originX;
		double originY;
		public Wave(final ScannedRobotEvent event, double firePower){
			e = event;
			originX = retrieveX(e);
			originY = retrieveY(e);
			// Matches Robocode bullet speed: power 2.5 gives 12.5 px per tick.
			waveSpeed = 20 - 3 * firePower;
		}
		public void move() {
			distanceFromOrigin += waveSpeed;
		}
		public boolean isClose() {
			// Compared against the distance at the time of firing: at 500 the wave becomes close
			// once its radius passes 200, after 17 moves at 12.5.
			if (distanceFromOrigin > e.getDistance() - 300) return true;
			return false;
		}
		public boolean isPast() {
			if (distanceFromOrigin > e.getDistance()) return true;
			return false;
		}
		public void paint() {
			out.println("originX = " +  originX);
			out.println("originY = " + originY);
			// drawOval takes the top-left corner and the diameter, so the radius is subtracted
			// from the origin.
			double bottomX = originX - distanceFromOrigin;
			double bottomY = originY - distanceFromOrigin;
			Graphics g=getGraphics();
			g.drawOval((int)bottomX, (int)bottomY, (int)(distanceFromOrigin*2), (int)(distanceFromOrigin * 2));
		}
	}
}
