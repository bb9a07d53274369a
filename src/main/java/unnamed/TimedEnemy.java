/*
 * Runs an enemy that moves in from one side and stops once fully on screen. It then calls onHit
 * every phaseDuration ms for 5000 ms and afterwards moves back out the way it came. The
 * constructor picks one of two frame sets by type and sets up the shot spec, reset sets the height
 * and inward speed, and update steps through the phases.
 */
package unnamed;

public final class TimedEnemy extends Sprite2 {

    /**
     * Milliseconds spent stopped; phase 1 ends when this reaches 5000.
     */
    private int elapsedTime;
    /**
     * 0 means entering, 1 stopped and firing, and 2 leaving. update has no case for 2, so the
     * reversed speed simply continues.
     */
    private int phase;
    private int phaseTimer;
    /**
     * Milliseconds between onHit calls in phase 1.
     */
    private int phaseDuration = 1250;

    private static final int MOVE_SPEED = GameBoard.scaleX( 12 );

    public TimedEnemy( GameBoard board, int type ) {
        super( board, 11, type );

        AssetLoader objects = game.tileLayer.unitCounter;
        if( type == 1 ) {
            objects.request( 27 );
            objects.request( 28 );
            objects.request( 29 );
        } else {
            objects.request( 30 );
            objects.request( 31 );
            objects.request( 32 );
        }
        Frame[] frames = objects.loadFrames();

        frame = frames[ 0 ];
        secondFrame = frames[ 1 ];
        thirdFrame = frames[ 2 ];

        spec.type = 3;
        spec.speed = GameBoard.scaleX( 18 );
        spec.variant = type;
        spec.damage = 2;

        // topRow repeats reset's y before its + 1024 (4 px), so spawnY expresses game.getSpawnY()
        // relative to this sprite's own position.
        int topRow = ( game.getStageType() - thirdFrame.image.getHeight() - thirdFrame.offsetY ) << 8;
        int spawnY = game.getSpawnY() - ( topRow + 1024 );
        // The shot leaves from the frame's right edge when dir is 1, otherwise from its left edge.
        if( dir == 1 ) {
            int left = frame.offsetX + frame.image.getWidth() << 8;
            spec.setPosition( left, spawnY );
        } else {
            int left = frame.offsetX << 8;
            spec.setPosition( left, spawnY );
        }

        effectType = 1;
        effectCount = 3;
    }

    public TimedEnemy( TimedEnemy other ) {
        super( other );
    }

    public void reset() {
        super.reset();

        int bottom = ( game.getStageType() - thirdFrame.image.getHeight() - thirdFrame.offsetY ) << 8;
        setPosition( posX, bottom + 1024 );
        speedX = MOVE_SPEED * DIRECTIONS[ dir ];

        energy = 3;
        elapsedTime = 0;
        phase = 0;
    }

    public void update( long elapsed ) {
        super.update( elapsed );

        switch( phase ) {
            case 0:
                if( dir == 1 ) {
                    // With dir 1 the enemy stops when the frame's left edge reaches x 0; otherwise
                    // it stops once the right edge is inside the 176 px width.
                    if( posX + ( frame.offsetX << 8 ) >= 0 ) {
                        speedX = 0;
                        elapsedTime = 0;
                        // A random start below phaseDuration shortens the wait before the first
                        // onHit.
                        phaseTimer = GameBoard.randomBelow( phaseDuration );
                        ++phase;
                    }
                } else {
                    if( ( posX >> 8 ) + frame.offsetX + frame.image.getWidth() < 176 ) {
                        speedX = 0;
                        elapsedTime = 0;
                        phaseTimer = GameBoard.randomBelow( phaseDuration );
                        ++phase;
                    }
                }
                break;
            case 1:
                elapsedTime = (int)( elapsedTime + elapsed );
                if( elapsedTime >= 5000 ) {
                    // After 5000 ms the speed is reversed so the enemy leaves by the side it
                    // entered.
                    speedX = -1 * MOVE_SPEED * DIRECTIONS[ dir ];
                    ++phase;
                }

                phaseTimer = (int)( phaseTimer + elapsed );
                if( phaseTimer >= phaseDuration ) {
                    phaseTimer = 0;
                    onHit();
                }
                break;
        }
    }
}
